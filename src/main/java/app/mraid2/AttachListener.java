/*
 * Unregisters a pending pre-draw listener when its view is detached from the window, so a size
 * wait that never fired is dropped; attaching does nothing.
 */
package app.mraid2;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class AttachListener implements View.OnAttachStateChangeListener {

    public final PreDrawListener preDraw;

    public AttachListener(@NotNull PreDrawListener preDraw) {
        this.preDraw = preDraw;
    }

    public void onViewAttachedToWindow(@NotNull View v) {
    }

    public void onViewDetachedFromWindow(@NotNull View v) {
        if (v.getViewTreeObserver().isAlive()) {
            v.getViewTreeObserver().removeOnPreDrawListener(this.preDraw);
        }

        // Removes itself so later detach events of the same view no longer call it.
        v.removeOnAttachStateChangeListener(this);
    }

}
