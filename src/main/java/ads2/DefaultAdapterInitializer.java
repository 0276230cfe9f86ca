/*
 * Runs adapter setup on the main dispatcher as a suspending call, passing OmsdkActivationLogger as
 * the block. A suspended call returns the suspension marker so the caller's continuation is
 * resumed later; otherwise the block's result is discarded and Unit is returned.
 */
package ads2;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public final class DefaultAdapterInitializer implements AdapterInitializer {
    public final CoroutineDispatcher dispatcher = Dispatchers.getMain();

    @Override
    public Object initAdapters(@NotNull Context context, @NotNull Continuation cont) {
        Object result = BuildersKt.withContext(
                dispatcher,
                new OmsdkActivationLogger(context),
                cont
        );
        // The marker must be passed through unchanged so that the caller suspends instead of
        // treating it as a result.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
