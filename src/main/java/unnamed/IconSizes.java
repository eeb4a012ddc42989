package unnamed;

/**
 * An icon resource offered in one or more sizes.
 */
public interface IconSizes {
    int sizesCount();

    /**
     * Expects an index below sizesCount(), counting from 0.
     */
    IconSize getSize(int index);
}
