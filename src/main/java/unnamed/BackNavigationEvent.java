package unnamed;

/**
 * Posted on the page's event bus before the page steps back in its history.
 */
public final class BackNavigationEvent {
}
