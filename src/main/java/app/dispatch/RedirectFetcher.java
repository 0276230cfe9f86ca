package app.dispatch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Holds the IO dispatcher, the connection opener and the HTTP redirect status codes.
 */

public final class RedirectFetcher {
    public final CoroutineDispatcher dispatcher;
    /**
     * Only creates the connection object. No request is sent until connect or a response method is
     * called on it.
     */
    public final Function1<String, HttpURLConnection> opener;

    /**
     * 307 and 308 are literals because HttpURLConnection defines no constants for them.
     */
    public static final Set<Integer> REDIRECT_CODES;

    static {
        //allowed HTTP redirect response status codes
        REDIRECT_CODES = SetsKt.setOf(
                HttpURLConnection.HTTP_MOVED_PERM,       // 301
                HttpURLConnection.HTTP_MOVED_TEMP,       // 302
                HttpURLConnection.HTTP_SEE_OTHER,        // 303
                307,                                     // 307 (not in HttpURLConnection)
                308);                                    // 308 (not in HttpURLConnection)
    }

    public RedirectFetcher() {
        this.dispatcher = Dispatchers.getIO();
        this.opener = RedirectFetcher::openConnection;
    }

    /**
     * A malformed URL is an IOException and is rethrown unchecked. A non-HTTP scheme fails the
     * cast with a ClassCastException.
     */
    public static final HttpURLConnection openConnection(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            return (HttpURLConnection) connection;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original checked exception propagates unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
