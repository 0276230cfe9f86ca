/*
 * Full-screen dialog that hosts ad content and routes close requests to the onClose function
 * supplied by the caller. Those requests come from the close button, the back key, or the platform
 * back callback on API 33 and later. The constructor inflates the layout, checks that the required
 * views exist and wraps them in a binding. show attaches the root, registers the back callback and
 * pads for the system bars, and dismiss unregisters that callback. buildTouchTargets and
 * attachLayoutListener describe the overlay views and the navigation bar as friendly obstructions
 * for a measurement registrar.
 */
package ui.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewbinding.ViewBindings;

import com.evvirex.sdk.R;

import ad.core.FriendlyObstruction;
import ad.core.ComponentType;
import kotlin.jvm.functions.Function1;
import databinding.FullScreenDialogBinding;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public class FullScreenDialog extends Dialog {

    public final FullScreenDialogBinding binding;
    public final OnBackInvokedCallback backCallback;
    /**
     * Caller-supplied close action; the dialog never dismisses itself, so onClose must do it.
     */
    public final Function0 onClose;

    public FullScreenDialog(Activity activity, Function0 onClose) {
        super(activity, R.style.FullScreenDialogTheme);
        this.onClose = onClose;

        // Inflated without a parent, so the root's layout params come from addContentView in show.
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_fullscreen, null, false);
        int id;
        ImageView adChip;
        FrameLayout adContent;
        View topGradient;
        ImageButton closeButton;
        ConstraintLayout controlsRow;
        // Each lookup assigns id before testing, so on failure id names the first missing view,
        // and later views are not looked up.
        if ((adChip = ViewBindings.findChildViewById(root, id = R.id.adChipView)) == null
                || (adContent = ViewBindings.findChildViewById(root, id = R.id.adContent)) == null
                || (topGradient = ViewBindings.findChildViewById(root, id = R.id.adTopGradient)) == null
                || (closeButton = ViewBindings.findChildViewById(root, id = R.id.closeButton)) == null
                || (controlsRow = ViewBindings.findChildViewById(root, id = R.id.controlsRow)) == null) {
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout's root must be a FrameLayout for this cast.
        FullScreenDialogBinding binding = new FullScreenDialogBinding(
            (FrameLayout) root, adChip, adContent, topGradient, closeButton, controlsRow
        );
        this.binding = binding;

        // Platform back callback, registered in show and unregistered in dismiss, routed through
        // onCloseRequested like the back key.
        backCallback = () -> onCloseRequested();
        // Not cancelable, so back and outside touches never dismiss the dialog on their own;
        // closing is left to onClose.
        setCancelable(false);

        // The button calls onClose directly and bypasses onCloseRequested, so overriding that
        // method changes only back handling.
        binding.closeButton.setOnClickListener((v) -> this.onClose.invoke());
        setOnKeyListener((dialog, keyCode, event) -> {
            // Only the key-up of BACK is consumed, so one press yields one close request; other
            // keys fall through to default handling.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP)
                return false;
            onCloseRequested();
            return true;
        });

    }

    /**
     * Shared entry for the back key and back callback; by default it just forwards to onClose.
     */
    public void onCloseRequested() {
        onClose.invoke();
    }

    /**
     * Returns four entries in fixed order, and only the close button is typed CLOSE_BUTTON.
     */
    public final List<FriendlyObstruction> buildTouchTargets() {
        return CollectionsKt.listOf(new FriendlyObstruction[]{
            new FriendlyObstruction(binding.topGradient, ComponentType.OTHER, "Top gradient"),
            new FriendlyObstruction(binding.controlsRow, ComponentType.OTHER, "Top row"),
            new FriendlyObstruction(binding.adChip, ComponentType.OTHER, "Ad chip"),
            new FriendlyObstruction(binding.closeButton, ComponentType.CLOSE_BUTTON, "Close button")
        });
    }

    public final void attachLayoutListener(Function1<FriendlyObstruction, Unit> registrar) {
        // on every layout pass the system navigation bar, if present, is reported as an obstruction
        Function0 onLayoutChange = () -> {
            // Searches from the window's root view, because the navigation bar background belongs
            // to the decor rather than the inflated layout.
            View bottomNav = binding.root.getRootView().findViewById(android.R.id.navigationBarBackground);
            if (bottomNav != null) {
                registrar.invoke(new FriendlyObstruction(bottomNav, ComponentType.OTHER, "Bottom navigation bar"));
            }
            return Unit.INSTANCE;
        };
        // Nothing removes this listener, so calling the method twice reports the bar twice per
        // layout pass.
        binding.root.addOnLayoutChangeListener(new LayoutChangeListener(onLayoutChange));
    }

    @Override
    public void show() {
        super.show();
        if (Build.VERSION.SDK_INT >= 33) {
            Window window = getWindow();
            if (window != null) {
                OnBackInvokedDispatcher dispatcher = window.getOnBackInvokedDispatcher();
                if (dispatcher != null) {
                    // Priority 0 is the dispatcher's default priority.
                    dispatcher.registerOnBackInvokedCallback(0, backCallback);
                }
            }
        }
        // Both -1 values are MATCH_PARENT, so the content fills the dialog window.
        addContentView(
            binding.root, new FrameLayout.LayoutParams(
                -1, -1
            )
        );
        // Pads the root by the system bar insets so the content and controls clear the status and
        // navigation bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Requests an insets dispatch so the padding applies right after the root is attached.
        ViewCompat.requestApplyInsets(binding.root);
    }

    @Override
    public void dismiss() {
        // Mirrors show by unregistering the back callback before the base dismiss.
        if (Build.VERSION.SDK_INT >= 33) {
            Window window = getWindow();
            if (window != null) {
                OnBackInvokedDispatcher dispatcher = window.getOnBackInvokedDispatcher();
                if (dispatcher != null) {
                    dispatcher.unregisterOnBackInvokedCallback(backCallback);
                }
            }
        }
        super.dismiss();
    }
}
