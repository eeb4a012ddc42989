package unnamed;

/**
 * Posted on the activity's event bus when the plugin camera fails; PepperObjectView turns it off.
 */
public final class CameraErrorEvent {
}
