/*
 * Immutable value holder for an expand request's width, height and close-button choice. Equality
 * and hashing cover all three fields, so two requests with the same values compare equal.
 * ExpandDialogController.show reads only useCustomClose; when it is false, show displays and
 * registers the built-in close button.
 */
package app.expand;

/**
 * `mraid.expand(properties?)` parameters.
 *
 * @param width          requested width (`-1` by default).
 * @param height         requested height (`-1` by default).
 * @param useCustomClose When true, the default close button is not shown.
 */
public final class ExpandProperties {
    public final int width;
    public final int height;
    public final boolean useCustomClose;

    /**
     * Both dimensions default to -1, and the built-in close button is used.
     */
    public ExpandProperties() {
        this(-1, -1, false);
    }

    public ExpandProperties(int width, int height, boolean useCustomClose) {
        this.width = width;
        this.height = height;
        this.useCustomClose = useCustomClose;
    }

    public String toString() {
        return "ExpandProperties(width=" + this.width + ", height=" + this.height + ", useCustomClose=" + this.useCustomClose + ")";
    }

    public int hashCode() {
        // Standard 31-multiplier fold over the same three fields that equals compares.
        int result = Integer.hashCode(this.width);
        result = result * 31 + Integer.hashCode(this.height);
        result = result * 31 + Boolean.hashCode(this.useCustomClose);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ExpandProperties)) return false;
        ExpandProperties rhs = (ExpandProperties) other;
        if (this.width != rhs.width) return false;
        if (this.height != rhs.height) return false;
        if (this.useCustomClose != rhs.useCustomClose) return false;
        return true;
    }
}
