package app.visibility

/**
 * Data class to be provided to callbacks when the tracker reaches its visibility threshold and
 * target.
 */
internal data class VisibilityTrackerResult(
        internal val exposure: ViewExposure,
        internal val isVisible: Boolean,
        internal val shouldFireImpression: Boolean = isVisible
) {
    internal val eventType = TrackingEvent.IMPRESSION

    override fun toString(): String =
        "VisibilityTrackerResult(eventType=$eventType, exposure=$exposure, isVisible=$isVisible, " +
                "shouldFireImpression=$shouldFireImpression)"

    /**
     * eventType is a constant body property, so it adds the same value to every hash. Equality
     * still follows only the three constructor fields.
     */
    override fun hashCode(): Int {
        var result = eventType.hashCode()
        result = 31 * result + exposure.hashCode()
        result = 31 * result + isVisible.hashCode()
        result = 31 * result + shouldFireImpression.hashCode()
        return result
    }
}
