/*
 * Singleton event whose toString gives ThirdQuartile and whose equality depends only on type.
 */
package app.player

/** Playback has reached its third quartile. */
object ThirdQuartileEvent : PlayerEvent {

    override fun toString(): String {
        return "ThirdQuartile"
    }

    override fun hashCode(): Int {
        // A fixed hash fits equals: any ThirdQuartileEvent equals any other, so extra instances
        // still match INSTANCE.
        return -284384600
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null and every other PlayerEvent fail here.
        if (other !is ThirdQuartileEvent) {
            return false
        }
        return true
    }
}
