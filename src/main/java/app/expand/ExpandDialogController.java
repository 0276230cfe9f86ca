package app.expand;

import ad.core.ComponentType;
import ad.core.FriendlyObstruction;
import app.mraid.ForceOrientation;
import app.mraid.OrientationProperties;
import app.mraid.ViewState;
import ui.fullscreen.FullScreenDialog;
import webview.AdWebView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Manages the lifecycle of the SDK-owned {@link FullScreenDialog}
 * for `mraid.expand()`.
 */
public final class ExpandDialogController {

    /**
     * Weak so the controller does not keep the ad alive. restoreOrientation also finds the
     * activity through it, so once it is cleared a saved orientation is dropped without being
     * applied.
     */
    public final WeakReference<AdWebView> adRef;
    public final Function1<FriendlyObstruction, Unit> onCloseButtonShown;
    public final Function1<ViewState, Unit> onDismissed;
    @Nullable public FullScreenDialog dialog;
    @Nullable public ViewGroup container;
    @Nullable public ViewGroup.LayoutParams containerParams;
    /** Extra WebView shown in the dialog; when set, it is released when the expanded dialog closes. */
    @Nullable public AdWebView adView;
    /**
     * Null means no orientation override is active. Otherwise it holds the activity's requested
     * orientation from before the first override, so repeated show calls keep the true original
     * instead of an earlier lock.
     */
    @Nullable public Integer savedOrientation;

    /**
     * @param adRef WeakReference to the ad WebView, used to restore it after dismissal
     *                and to find its activity.
     * @param onCloseButtonShown invoked once the expand close button becomes visible. Used to register the close button
     *                              as a {@link FriendlyObstruction}.
     * @param onDismissed invoked with {@code DEFAULT} when the expanded dialog is dismissed.
     */
    public ExpandDialogController(
            WeakReference<AdWebView> adRef,
            Function1<FriendlyObstruction, Unit> onCloseButtonShown,
            Function1<ViewState, Unit> onDismissed) {
        this.adRef = adRef;
        this.onCloseButtonShown = onCloseButtonShown;
        this.onDismissed = onDismissed;
    }

    public final void show(Activity activity,
                     ExpandProperties props,
                     OrientationProperties orientProps,
                     AdWebView content) {
        // Apply orientation lock before showing the dialog
        if (orientProps.forceOrientation != ForceOrientation.NONE) {
            int target = orientProps.forceOrientation.activityInfoOrientation;
            if (savedOrientation == null) {
                // save the original orientation only the first time it is overridden
                savedOrientation = activity.getRequestedOrientation();
            }
            activity.setRequestedOrientation(target);
        } else if (orientProps.allowOrientationChange) {
            // No forced orientation and changes allowed, so any lock from an earlier show is
            // undone.
            restoreOrientation();
        } else {
            // lock to the sensor variant of the current orientation
            int locked = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            if (savedOrientation == null) {
                //if orientation had not been changed, save to reuse later
                savedOrientation = activity.getRequestedOrientation();
            }
            // The sensor variant keeps the current portrait or landscape but still lets the device
            // flip it by 180 degrees.
            activity.setRequestedOrientation(locked);
        }

        FullScreenDialog d = new FullScreenDialog(activity, new CloseExpandFunction(this));
        ViewGroup container = d.binding.container;
        // Index 0 puts the content behind any views already in the dialog's container.
        container.addView(content, 0, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        if (!props.useCustomClose) {
            View closeButton = d.binding.closeButton;
            closeButton.setVisibility(View.VISIBLE);
            //registers close button for measurement/verification
            onCloseButtonShown.invoke(new FriendlyObstruction(
                    closeButton,
                    ComponentType.CLOSE_BUTTON,
                    "Close button"
            ));
        }

        // All cleanup lives in the dismiss listener so it runs however the dialog is dismissed.
        d.setOnDismissListener(dialog -> ExpandDialogController.this.onDismiss(ExpandDialogController.this, dialog));

        this.dialog = d;
        d.show();
    }

    //Release the extra WebView or move the ad WebView back to its original container, restore orientation,
    //clear internal references, and emit a state change to DEFAULT.
    public static final void onDismiss(ExpandDialogController controller, DialogInterface it) {
        AdWebView ad = controller.adRef.get();
        // A set adView takes precedence, and the ad WebView is then not moved back.
        if (controller.adView != null) {
            ViewParent p = controller.adView.getParent();
            ViewGroup vg = (ViewGroup) (p instanceof ViewGroup ? p : null);
            if (vg != null) vg.removeView(controller.adView);
            controller.adView.destroy();
            controller.adView = null;
        } else {
            // Move the ad WebView back to its original container.
            if (ad != null) {
                ViewParent p = ad.getParent();
                ViewGroup vg = (ViewGroup) (p instanceof ViewGroup ? p : null);
                // The ad must be detached from the dialog first, because Android rejects adding a
                // view that still has a parent.
                if (vg != null) vg.removeView(ad);
                //add ad webview back to original container
                if (controller.container != null) {
                    ViewGroup.LayoutParams params = controller.containerParams;
                    if (params == null) {
                        //if container params null, fill the container
                        params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    // With no saved container the ad stays detached.
                    controller.container.addView(ad, params);
                }
            }
        }
        controller.restoreOrientation();
        // Cleared so the dismissed dialog and the old container are not held. container and
        // containerParams must be set again before the next show.
        controller.dialog = null;
        controller.container = null;
        controller.containerParams = null;
        // Emitted last, after the views and orientation are restored.
        controller.onDismissed.invoke(ViewState.DEFAULT);
    }

    /**
     * Returns null unless the context is itself an Activity that is not finishing. A wrapper
     * around an activity is not unwrapped.
     */
    public static Activity getActivity(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity)context;
        }
        if (activity != null) {
            Activity activity1 = activity.isFinishing() ? null : activity;
            if (activity1 != null) {
                return activity1;
            }
        }
        return null;
    }

    /**
     * Does nothing when nothing was saved. The saved value is cleared even when no activity is
     * found, so the original orientation is then lost.
     */
    public final void restoreOrientation() {
        if (this.savedOrientation == null) {
            return;
        }
        // apply original orientation back to activity
        int original = this.savedOrientation;
        View ad = this.adRef.get();
        Context context = ad != null ? ad.getContext() : null;
        Activity activity = context != null ? getActivity(context) : null;
        if (activity != null) {
            activity.setRequestedOrientation(original);
        }

        this.savedOrientation = null;
    }
}
