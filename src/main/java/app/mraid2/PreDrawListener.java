/*
 * One-shot pre-draw hook: on the web view's first pre-draw pass it unregisters itself, then
 * reports the view's current width and height to the callback.
 */
package app.mraid2;

import android.view.ViewTreeObserver;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function2;

import webview.AdWebView;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final AdWebView view;
    public final Function2 callback;

    public PreDrawListener(@NotNull AdWebView view, @NotNull Function2 callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        if (this.view.getViewTreeObserver().isAlive()) {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        this.callback.invoke(this.view.getWidth(), this.view.getHeight());
        // Returning true lets the pending draw proceed; the hook only observes the pass.
        return true;
    }

}
