package unnamed;

/**
 * Abstract Envelope subtype with no members of its own.
 */
public abstract class BaseResponse extends Envelope {
}
