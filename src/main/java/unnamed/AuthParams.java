/*
 * Value type pairing an authentication scheme with its parameters. The parameter keys are
 * lowercased with Locale.US at construction, so equality and hashing ignore key case. The stored
 * map keeps insertion order and cannot be modified.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public final class AuthParams {
    public final Map<String, String> authParams;
    public final String authScheme;

    public AuthParams(String authScheme, Map<String, String> authParams) {
        if (authParams == null) {
            throw new NullPointerException("authParams == null");
        }
        this.authScheme = authScheme;
        // Keys differing only by case collapse into one entry, and the value met later in the
        // source map's iteration order wins; a null key stays null.
        Map<String, String> lowercased = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : authParams.entrySet()) {
            lowercased.put(entry.getKey() == null ? null : entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        this.authParams = Collections.unmodifiableMap(lowercased);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof AuthParams)) {
            return false;
        }
        AuthParams other = (AuthParams) obj;
        if (other.authScheme.equals(this.authScheme) && other.authParams.equals(this.authParams)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 899 is 29 * 31: a seed of 29 is folded with the scheme and then the params using the
        // usual 31 multiplier, matching the fields equals compares.
        return ((899 + this.authScheme.hashCode()) * 31) + this.authParams.hashCode();
    }

    @Override
    public String toString() {
        return this.authScheme + " authParams=" + this.authParams;
    }
}
