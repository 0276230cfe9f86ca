/*
 * Builds a close button that invokes the given CloseResizeAction when tapped, with a transparent
 * background and a readable content description; padding is 12 dp converted to pixels, so a
 * density of 2.0 gives 24 px per side.
 */
package ad.session;

import android.content.Context;
import android.widget.ImageButton;

import app.resize.CloseResizeAction;

import com.evvirex.sdk.R;

/** Close "X" image button; starts hidden. */
public final class CloseButton extends ImageButton {
    public CloseButton(Context ctx, CloseResizeAction onClick) {
        super(ctx);
        setId(R.id.closeButton);
        setImageResource(R.drawable.ic_close_white);
        setBackgroundResource(android.R.color.transparent);
        setContentDescription(ctx.getString(R.string.close_ad));
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setVisibility(GONE);
        setOnClickListener(v -> onClick.invoke());
    }
}
