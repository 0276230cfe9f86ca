/*
 * Receives the Google Mobile Ads initialization callback and resumes a suspended coroutine once
 * adapter setup finishes. Each adapter whose state is NOT_READY is logged as a warning through
 * AdapterNotReadyLog, and adapters in any other state are skipped. The continuation is always
 * resumed with Unit, even when some adapters are not ready, so a failed adapter never fails the
 * caller.
 */
package ads2;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.log.Logger;

import java.util.Map;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

import org.jetbrains.annotations.NotNull;

public final class AdapterInitListener implements OnInitializationCompleteListener {
    public final CancellableContinuation continuation;

    public AdapterInitListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onInitializationComplete(@NotNull InitializationStatus status) {
        // A cancelled or already resumed continuation must not be resumed again, so the callback
        // does nothing.
        if (!continuation.isActive()) return;
        Map<String, AdapterStatus> statuses = status.getAdapterStatusMap();
        for (Map.Entry<String, AdapterStatus> entry : statuses.entrySet()) {
            String name = entry.getKey();
            AdapterStatus adapterStatus = entry.getValue();
            if (adapterStatus.getInitializationState() != AdapterStatus.State.NOT_READY) continue;
            Logger.warn(new AdapterNotReadyLog(name, adapterStatus));
        }
        // A successful Result is passed as the bare value.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
