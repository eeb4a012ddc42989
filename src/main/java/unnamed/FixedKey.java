package unnamed;

import java.util.Arrays;

/**
 * Every FixedKey instance is equal to every other FixedKey instance.
 */
public final class FixedKey implements KeyHolder.Key {
	public static final FixedKey INSTANCE = new FixedKey();

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof FixedKey)) {
			return false;
		} else {
			// Every comparison is between null and null, so any two FixedKey objects are equal.
			return ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null);
		}
	}

	@Override
	public int hashCode() {
		// A constant hash, which keeps hashCode consistent with equals.
		return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
	}
}
