package app.config;

/**
 * Helper for hashCode: `(value.hashCode() + current) * prime`.
 */
public abstract class HashUtil {
    /**
     * Example: value hash 5, current 2, prime 31 gives (5 + 2) * 31 = 217; int overflow wraps
     * silently.
     */
    public static int combineHash(String value, int current, int prime) {
        return (value.hashCode() + current) * prime;
    }
}
