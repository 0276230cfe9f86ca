package ad.core;

import android.view.View;

import kotlin.Unit;

public interface AdContainer {

    View getContainer();

    View getAdView();

    void setListener(AdSessionListener adSessionListener);

    void setAdSessionOwner(AdSessionOwner adSessionOwner);

    /**
     * Default does nothing and returns Unit without touching the starter.
     */
    default Object prepare(SessionStarter sessionStarter) {
        return Unit.INSTANCE;
    }

    void start();

    void pause();

    void stop();

    void destroy();
}
