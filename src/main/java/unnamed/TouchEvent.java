package unnamed;

/**
 * Posted on the active page's event bus for each touch on the content view.
 */
public final class TouchEvent {
}
