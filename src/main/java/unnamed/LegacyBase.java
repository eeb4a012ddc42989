package unnamed;

/**
 * Adds nothing to BaseCompat; it only exposes a public no-argument constructor.
 */
public class LegacyBase extends BaseCompat {
    public LegacyBase(){
        super();
    }

}
