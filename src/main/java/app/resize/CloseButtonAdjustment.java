package app.resize;

/**
 * Dedicated value object for FrameLayout margin adjustments.
 */
public final class CloseButtonAdjustment {
    //margins that pull the close button back inside the root view when the ad lies partly off-screen.
    public final int marginTop;
    /**
     * Pixels to push the close button left. Zero when no shift is needed.
     */
    public final int marginRight;

    /**
     * Zero margins, which the clamped resize path always returns.
     */
    public CloseButtonAdjustment() {
        this(0, 0);
    }

    public CloseButtonAdjustment(int marginTop, int marginRight) {
        this.marginTop = marginTop;
        this.marginRight = marginRight;
    }

    public String toString() {
        return "CloseButtonAdjustment(marginTop=" + this.marginTop + ", marginRight=" + this.marginRight + ")";
    }

    /**
     * hashCode and equals cover both margins, so equal adjustments hash equally.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.marginTop);
        result = result * 31 + Integer.hashCode(this.marginRight);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CloseButtonAdjustment)) return false;
        CloseButtonAdjustment rhs = (CloseButtonAdjustment) other;
        if (this.marginTop != rhs.marginTop) return false;
        if (this.marginRight != rhs.marginRight) return false;
        return true;
    }
}
