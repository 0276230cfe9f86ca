/*
 * Contract for a URL handler: canHandle tests a URI, and handle is a suspending call that
 * processes it with the given resolver.
 */
package app.redirect;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Strategy for handling a URL. */
public interface UrlAction {

    boolean canHandle(@NonNull Uri uri);

    @Nullable
    Object handle(@NonNull RedirectResolver resolver, @NonNull Uri uri, @NonNull Continuation<? super Unit> continuation);

}
