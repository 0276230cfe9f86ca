/*
 * Wraps a tracking event type so events can be compared by value, as InterstitialAdSession does
 * with freshly built COMPLETE and SKIP instances.
 */
package ad.core

import app.ad.model.TrackingEventType

/**
 * Unlike the singleton events, this one carries a type, and two instances are equal when their
 * types match.
 */
class TrackingEvent(@JvmField val event: TrackingEventType) : AdEvent() {

    override fun toString(): String {
        return "Tracking(event=" + this.event + ')'
    }

    /**
     * Throws if event is null, so a tracking event must always be built with a type.
     */
    override fun hashCode(): Int {
        // Matches equals, since equal types give equal hashes, so instances behave correctly as
        // set members and map keys.
        return this.event.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TrackingEvent) {
            return false
        }
        // Reference comparison fits when the type values are enum constants.
        if (this.event !== other.event) {
            return false
        }
        return true
    }
}
