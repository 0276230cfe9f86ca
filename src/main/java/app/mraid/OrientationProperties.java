/*
 * Immutable value holding the orientation flag and forced orientation that the parser produces,
 * with value-based equals, hashCode and toString.
 */
package app.mraid;

public final class OrientationProperties {
    public final boolean allowOrientationChange;
    public final ForceOrientation forceOrientation;

    /**
     * Uses the same defaults as the parser's fallback: orientation changes allowed and
     * forceOrientation NONE.
     */
    public OrientationProperties() {
        this(true, ForceOrientation.NONE);
    }

    public OrientationProperties(boolean allowOrientationChange, ForceOrientation forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OrientationProperties)) {
            return false;
        }
        OrientationProperties orientationProperties = (OrientationProperties) obj;
        // Two instances are equal only when both fields match; forceOrientation is compared with
        // ==, matching identical constants.
        return this.allowOrientationChange == orientationProperties.allowOrientationChange && this.forceOrientation == orientationProperties.forceOrientation;
    }

    public final int hashCode() {
        // Combines the hashes as allowOrientationChange hash times 31 plus the forceOrientation
        // hash, so equal instances hash alike.
        return this.forceOrientation.hashCode() + (Boolean.hashCode(this.allowOrientationChange) * 31);
    }

    public final String toString() {
        return "OrientationProperties(allowOrientationChange=" + this.allowOrientationChange + ", forceOrientation=" + this.forceOrientation + ")";
    }
}
