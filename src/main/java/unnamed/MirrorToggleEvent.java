package unnamed;

/**
 * Posted by the theater more-menu's mirror button; PepperObjectView flips the camera mirroring.
 */
public final class MirrorToggleEvent {
}
