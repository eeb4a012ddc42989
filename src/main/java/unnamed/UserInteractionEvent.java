package unnamed;

/**
 * Posted on the page's event bus when the user touches or navigates the page.
 */
public final class UserInteractionEvent {
}
