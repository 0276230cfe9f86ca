/*
 * Immutable value holder for a resize request: size and offset in dp, whether the ad may extend
 * past the root view, and where the close button sits. ResizeController multiplies the four
 * numbers by its density and truncates to int, so 320 dp at density 2.75 becomes 880 px.
 */
package app.resize;

/**
 * `mraid.resize(properties)` parameters.
 *
 * All dimensions are stored in **density-independent pixels** and
 * converted to physical pixels inside {@link ResizeController#resize}.
 */
public final class ResizeProperties {

    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    /**
     * When true, ResizeController skips calculateResizeBounds and instead gives the close button
     * top and right margins if the button would cross the root view's top or right edge.
     */
    public final boolean allowOffscreen;
    /**
     * Decides both the square that positionCloseButton computes and the gravity ResizeController
     * gives the button.
     */
    public final CloseButtonPosition customClosePosition;

    public ResizeProperties(int width,
                            int height,
                            int offsetX,
                            int offsetY,
                            boolean allowOffscreen,
                            CloseButtonPosition customClosePosition) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
        this.customClosePosition = customClosePosition;
    }

    public String toString() {
        return "ResizeProperties(width=" + this.width + ", height=" + this.height +
            ", offsetX=" + this.offsetX + ", offsetY=" + this.offsetY +
            ", allowOffscreen=" + this.allowOffscreen + ", customClosePosition=" + this.customClosePosition + ")";
    }

    public int hashCode() {
        int result = Integer.hashCode(this.width);
        result = result * 31 + Integer.hashCode(this.height);
        result = result * 31 + Integer.hashCode(this.offsetX);
        result = result * 31 + Integer.hashCode(this.offsetY);
        result = result * 31 + Boolean.hashCode(this.allowOffscreen);
        // customClosePosition must be non-null here, because its hashCode is called directly.
        result = result * 31 + this.customClosePosition.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ResizeProperties)) return false;
        ResizeProperties rhs = (ResizeProperties)other;
        if (this.width != rhs.width) return false;
        if (this.height != rhs.height) return false;
        if (this.offsetX != rhs.offsetX) return false;
        if (this.offsetY != rhs.offsetY) return false;
        if (this.allowOffscreen != rhs.allowOffscreen) return false;
        // Enum constants are compared by identity.
        if (this.customClosePosition != rhs.customClosePosition) return false;
        return true;
    }
}
