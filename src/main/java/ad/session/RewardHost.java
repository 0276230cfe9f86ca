package ad.session;

import android.app.Activity;

import ads.AdEventListener;
import ads.LifecycleAware;

import org.jetbrains.annotations.NotNull;

/** Binds an activity and an event listener. */
public interface RewardHost extends LifecycleAware {
    /**
     * Attaches the listener that receives this host's ad events.
     */
    void bindListener(@NotNull AdEventListener listener);

    /**
     * Activity the host works against; never null.
     */
    void bindActivity(@NotNull Activity activity);
}
