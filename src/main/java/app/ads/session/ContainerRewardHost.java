package app.ads.session;

import android.view.View;

import ads.AdEventListener;
import ads.LifecycleAware;

/** Adds container-specific operations to events host. */
public interface ContainerRewardHost extends LifecycleAware {
    /**
     * Attaches the listener that receives this host's ad events.
     */
    void bindListener(AdEventListener p0);
    /**
     * Exposes the view that contains this host's content.
     */
    View getContainer();
}
