/*
 * Holds the views of the full-screen ad dialog so that callers can reach them without looking each
 * one up. The constructor receives six views directly and looks up the overlay and completion
 * views under root, so root must already be inflated when the binding is built. All fields are
 * final and set only here. rootLayout is the same frame as root, kept under a second name.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvirex.sdk.R;

/** Views of the dialog_ad_fullscreen layout. */
public final class FullScreenDialogBinding {
    public final FrameLayout root;
    public final ImageView adChip;
    /** The adContent frame, which holds the ad. */
    public final FrameLayout container;
    public final View topGradient;
    public final ImageButton closeButton;
    public final ConstraintLayout controlsRow;
    public final View overlayView;
    public final View completionView;
    /** The layout's root, which carries the rootLayout id. */
    public final FrameLayout rootLayout;

    public FullScreenDialogBinding(FrameLayout root, ImageView adChip, FrameLayout container, View topGradient,
                                   ImageButton closeButton, ConstraintLayout controlsRow) {
        this.root = root;
        this.adChip = adChip;
        this.container = container;
        this.topGradient = topGradient;
        this.closeButton = closeButton;
        this.controlsRow = controlsRow;
        // findViewById returns null when root has no view with this id, and the field then stays
        // null.
        this.overlayView = root.findViewById(R.id.overlayView);
        this.completionView = root.findViewById(R.id.completionView);
        // This is the same object as root, so a change made through either name affects the one
        // frame.
        this.rootLayout = root;
    }
}
