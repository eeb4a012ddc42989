package unnamed;

/**
 * Posted on the page's event bus when the user acts on the page's chrome (a toolbar navigation).
 */
public final class BrowserPageUIEvent {
}
