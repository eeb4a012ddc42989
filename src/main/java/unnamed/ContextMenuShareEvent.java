package unnamed;

/**
 * Bus event: the user asked to share the context menu's image.
 */
public final class ContextMenuShareEvent {
}
