/*
 * Opens http and https links in an external app through an ACTION_VIEW intent. canHandle filters
 * by scheme. handle takes a Continuation as Kotlin suspend functions do, but it never suspends: it
 * logs the URI, checks it with URLUtil, starts the activity from the ActivityHost's context and
 * returns Unit.INSTANCE. An invalid URL and a missing handler app both end as
 * VastValidationException.
 */
package app.deeplink;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import app.errors.VastValidationException;
import app.log.Logger;
import app.redirect.RedirectResolver;
import app.redirect.UrlAction;
import activity.ActivityHost;
import activity.ActivityHostImpl;

/** Opens http(s) URLs in the system browser. */
public final class BrowserAction implements UrlAction {

    /**
     * handle casts this to ActivityHostImpl, so any other ActivityHost makes handle throw
     * ClassCastException.
     */
    public final ActivityHost launcher;

    public BrowserAction(@NotNull ActivityHost launcher) {
        this.launcher = launcher;
    }

    @Override
    public boolean canHandle(@NotNull Uri uri) {
        String scheme = uri.getScheme();
        // The scheme match ignores case, so HTTPS is accepted too. URIs without a scheme are
        // rejected.
        return scheme != null && (StringsKt.equals(scheme, "http", true)|| StringsKt.equals(scheme, "https", true));
    }

    @Override
    public Object handle(@NotNull RedirectResolver resolver, @NotNull Uri uri, @NotNull Continuation continuation) {
        try {
            // Logged at INFO; describeUrl runs only when that level is enabled.
            Logger.info(() -> describeUrl(uri));
            String url = uri.toString();

            // Strings that URLUtil does not recognise are rejected before anything is launched.
            // Both failure paths surface as VastValidationException.
            if (!URLUtil.isValidUrl(url)) {
                throw new VastValidationException("Invalid URL: " + url);
            } else {
                try {
                    // The flag is FLAG_ACTIVITY_NEW_TASK, which is required when starting an
                    // activity from a non-activity context.
                    Intent intent = (new Intent(Intent.ACTION_VIEW, uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((ActivityHostImpl) this.launcher).context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Raised when no installed app resolves the intent; the outer catch passes it
                    // on unchanged.
                    throw new VastValidationException("No browser available for: " + url);
                }

                // Returning Unit.INSTANCE rather than COROUTINE_SUSPENDED tells the Kotlin caller
                // that the call has already finished.
                return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including checked ones, without wrapping
            // it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static, so the logging lambda can build the text from the uri alone.
     */
    public static final String describeUrl(Uri uri) {
        return "BrowserAction handling the url: " + uri;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any throwable escapes without a throws clause. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
