package unnamed;

/**
 * Posted by the theater more-menu's flip button; PepperObjectView switches to the next camera.
 */
public final class CameraSwitchEvent {
}
