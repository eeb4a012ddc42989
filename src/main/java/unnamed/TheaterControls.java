package unnamed;

/**
 * Whether the theater's mouse pad and gamepad have been added.
 */
public interface TheaterControls {
	boolean hasMousePad();

	boolean hasGamepad();
}
