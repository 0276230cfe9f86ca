package app.config;

import kotlin.text.StringsKt;

/**
 * Computes the GAM path: either the explicit `gamPath`, or `/{gamNetworkCode}/{slug}`.
 */
public abstract class PathResolver {
    public static final String resolvedGamPath(Configuration configuration) {
        String gamPath = configuration.getGam().getGamPath();
        // Blank also covers whitespace-only. Example: network code 123 and slug news give
        // /123/news.
        if (StringsKt.isBlank(gamPath)) {
            return "/" + configuration.getOffering().getGamNetworkCode() + "/" + configuration.getSlug();
        }
        return gamPath;
    }
}
