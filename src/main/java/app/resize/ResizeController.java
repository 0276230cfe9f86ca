package app.resize;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import ad.core.ComponentType;
import ad.core.FriendlyObstruction;
import ad.session.CloseButton;
import app.close.CloseHandler;
import webview.AdWebView;

import java.lang.ref.WeakReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Manages the lifecycle of a resize operation.
 *
 */
public final class ResizeController {

    public final WeakReference<AdWebView> adRef;
    //multiply mraid properties by density to set container layout.
    public final float density;
    public final CloseHandler closeHandler;
    /**
     * Invoked with the close button as a FriendlyObstruction on every successful resize.
     */
    public final Function1<FriendlyObstruction, Unit> onCloseButtonShown;

    //main container for ad.
    @Nullable
    public FrameLayout resizeContainer;
    //original parent of ad. used for adjusting placement back to original location after close.
    @Nullable
    public ViewGroup parentGroup;
    @Nullable
    public ResizeProperties resizeProps;
    //close button size in pixels.
    public final int closeButtonSize;

    public ResizeController(WeakReference<AdWebView> adRef,
                            float density,
                            CloseHandler closeHandler,
                            Function1<FriendlyObstruction, Unit> onCloseButtonShown) {
        this.adRef = adRef;
        this.density = density;
        this.closeHandler = closeHandler;
        this.onCloseButtonShown = onCloseButtonShown;

        // close button is 50 dp
        this.closeButtonSize = (int)(50.0f * density);
    }

    /**
     * Apply a resize. Dimensions in `props` are converted from dp to px with the density.
     *
     * @param props           MRAID-supplied dimensions/options.
     * @param currentRect     Ad's current on-screen rect in pixels; the offsets are applied to it.
     * @param rootViewportRect Root view rect in pixels; the resized ad is kept within it
     *                         unless offscreen placement is allowed.
     * @param onValidationFailure receives the failure message when the resize is rejected.
     */
    public final void resize(ResizeProperties props,
                       Rect currentRect,
                       Rect rootViewportRect,
                       Function1<String, Unit> onValidationFailure) {
        AdWebView ad = this.adRef.get();
        // A missing ad or a root that is not a ViewGroup aborts silently, without calling
        // onValidationFailure.
        if (ad == null) return;

        ViewGroup root = ad.getRootView() instanceof ViewGroup ? (ViewGroup) ad.getRootView() : null;
        if (root == null) return;

        float density = this.density;
        int closeSize = this.closeButtonSize;

        Object validation = null;
        Throwable failure = null;
        try {
            // Conversion truncates toward zero, e.g. 320 dp at 1.5 gives 480 px and 25 dp at 1.5
            // gives 37 px.
            int w = (int) (props.width * density);
            int h = (int) (props.height * density);
            int ox = (int) (props.offsetX * density);
            int oy = (int) (props.offsetY * density);
            // Offsets move the ad relative to where it is now, not relative to the root.
            int left = currentRect.left + ox;
            int top = currentRect.top + oy;

            Pair<Rect, CloseButtonAdjustment> resolved;
            if (!props.allowOffscreen) {
                // Clamps the rect into the root view and throws a ResizeException when the size or
                // close button cannot fit.
                resolved = ResizeCalculator.calculateResizeBounds(props, w, h, left, top, rootViewportRect, closeSize);
            } else {
                // Offscreen placement keeps the requested rect as is. Only the close button is
                // pulled back in, e.g. a button top of -30 against a root top of 0 gives marginTop
                // 30.
                Rect resolvedRect = new Rect(left, top, left + w, top + h);
                Rect closeBtn = ResizeCalculator.positionCloseButton(props.customClosePosition, resolvedRect, closeSize);
                int marginTop = 0;
                int marginRight = 0;
                if (closeBtn.top < rootViewportRect.top) marginTop = rootViewportRect.top - closeBtn.top;
                if (closeBtn.right > rootViewportRect.right) marginRight = closeBtn.right - rootViewportRect.right;
                resolved = new Pair<>(resolvedRect, new CloseButtonAdjustment(marginTop, marginRight));
            }
            validation = resolved;
        } catch (Throwable th) {
            // Any throwable, runtime ones included, becomes a validation failure and no view is
            // touched.
            failure = th;
        }

        if (failure != null) {
            String message = failure.getMessage();
            if (message == null) {
                message = "Resize validation failed";
            }
            onValidationFailure.invoke(message);
            validation = null;
        }
        Pair result = validation instanceof Pair ? (Pair) validation : null;

        if (result != null) {
            Rect bounds = (Rect)result.component1();
            CloseButtonAdjustment closeAdj = (CloseButtonAdjustment)result.component2();
            this.resizeProps = props;
            ViewParent vp = ad.getParent();
            // Recorded only on the first resize. Later the ad's parent is the resize container,
            // and the original parent is what close and back need.
            if (this.parentGroup == null) {
                vp = ad.getParent();
                ViewGroup viewGroup = (ViewGroup)(vp instanceof ViewGroup ? vp : null);
                this.parentGroup = viewGroup;
            }

            FrameLayout container = this.resizeContainer;
            // The container is reused across resizes, so a second resize repositions it rather
            // than stacking a new one.
            if (container == null) {
                Context ctx = ad.getContext();
                container = new FrameLayout(ctx);
                this.resizeContainer = container;
            }

            //clear container
            container.removeAllViews();
            // Removing all views drops the previous close button. The ad is then detached from
            // whichever parent it has, original or container, before being re-added.
            vp = ad.getParent();
            ViewGroup viewGroup2 = (ViewGroup)(vp instanceof ViewGroup ? vp : null);
            if (viewGroup2 != null) {
                viewGroup2.removeView(ad);
            }

            //put the ad webview into the container
            container.addView(ad, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //close button placed on front with onClick action; sized by closeButtonSize
            Context ctx = container.getContext();
            CloseButton closeButton = new CloseButton(ctx, new CloseResizeAction(this));
            View closeButtonView = closeButton;

            closeButtonView.setVisibility(View.VISIBLE);
            int size = this.closeButtonSize;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            int gravity;
            // The gravity mirrors the rect positionCloseButton computes for the same position.
            switch (props.customClosePosition) {
                case TOP_LEFT: gravity = Gravity.TOP | Gravity.START; break;
                case TOP_CENTER: gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; break;
                case TOP_RIGHT: gravity = Gravity.TOP | Gravity.END; break;
                case CENTER: gravity = Gravity.CENTER; break;
                case BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.START; break;
                case BOTTOM_CENTER: gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; break;
                case BOTTOM_RIGHT: gravity = Gravity.BOTTOM | Gravity.END; break;
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
            lp.gravity = gravity;
            // Non-zero only in the offscreen path.
            lp.topMargin = closeAdj.marginTop;
            lp.rightMargin = closeAdj.marginRight;
            container.addView(closeButtonView, lp);

            onCloseButtonShown.invoke(new FriendlyObstruction(
                closeButtonView,
                ComponentType.CLOSE_BUTTON,
                "Close button"
            ));

            //add container to root view
            FrameLayout.LayoutParams blP = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            // The container is placed in the root by its left and top margins, in pixels.
            blP.leftMargin = bounds.left;
            blP.topMargin = bounds.top;
            // The first resize attaches the container. Later ones only update its size and
            // position.
            if (container.getParent() == null) {
                root.addView(container, blP);
            } else {
                container.setLayoutParams(blP);
                container.requestLayout();
            }

            focusLayout(container);
            return;
        }
    }

    /**
     * Hide the ad's original parent, focus the resize container, and handle the back key on it.
     * @param layout the resize container
     */
    public final void focusLayout(FrameLayout layout) {
        // INVISIBLE keeps the original parent's layout space while the ad sits in the container.
        if (this.parentGroup != null) parentGroup.setVisibility(View.INVISIBLE);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        layout.setOnKeyListener((v, keyCode, event) -> onBackKeyPressed(this, v, keyCode, event));
    }

    //consumes the back key release and closes the resized ad
    public static final boolean onBackKeyPressed(ResizeController self, View view, int keyCode, KeyEvent event) {
        // Only the back key release is consumed. Key down returns false and passes on.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() != KeyEvent.ACTION_UP) return false;
        FrameLayout container = self.resizeContainer;
        ViewGroup parent = self.parentGroup;
        // The key is consumed even when there is nothing left to close.
        if (container == null || parent == null) return true;
        self.closeHandler.close(container, parent);
        // Cleared so the next resize records the ad's parent afresh and builds a new container.
        self.resizeContainer = null;
        self.parentGroup = null;
        return true;
    }
}
