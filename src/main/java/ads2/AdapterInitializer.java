/*
 * Suspending contract for setting up ad adapters for a context.
 */
package ads2;

import android.content.Context;

import kotlin.coroutines.Continuation;

public interface AdapterInitializer {
    Object initAdapters(Context context, Continuation continuation);
}
