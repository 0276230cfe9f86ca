/*
 * Singleton event whose toString gives Midpoint and whose equality accepts any MidpointEvent.
 */
package app.player

/** Playback has reached its midpoint. */
object MidpointEvent : PlayerEvent {

    override fun toString(): String {
        return "Midpoint"
    }

    override fun hashCode(): Int {
        // A fixed hash matches equals, which treats every MidpointEvent as equal, so other
        // instances behave like INSTANCE.
        return -610540822
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null and every other event type compare unequal.
        if (other !is MidpointEvent) {
            return false
        }
        return true
    }
}
