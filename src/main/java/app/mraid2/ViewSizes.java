/*
 * Delivers a web view's width and height to a callback once it has a size. If it is already
 * measured, the callback is posted to the main thread; otherwise it waits for the first pre-draw
 * pass, with cleanup on detach.
 */
package app.mraid2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import webview.AdWebView;

public abstract class ViewSizes {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void whenSized(AdWebView view, Function2<Integer, Integer, Unit> callback) {
        // Either dimension above zero counts as sized; a 0-by-500 view is reported right away as 0
        // and 500.
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            mainHandler.post(() -> invokeWithSize(callback, view));
            return;
        }
        // Not laid out yet: wait for the first pre-draw pass
        PreDrawListener preDraw = new PreDrawListener(view, callback);
        view.addOnAttachStateChangeListener(new AttachListener(preDraw));
        view.getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    public static final void invokeWithSize(Function2<Integer, Integer, Unit> callback, View view) {
        callback.invoke(view.getWidth(), view.getHeight());
    }
}
