/*
 * Carries the new volume; two events are equal exactly when their volumes compare equal, e.g. 0.5f
 * and 0.5f.
 */
package app.player

/** The media player's volume has changed. */
class VolumeChangeEvent(@JvmField val volume: Float) : PlayerEvent {

    override fun toString(): String {
        return "VolumeChange(volume=$volume)"
    }

    override fun hashCode(): Int {
        return volume.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The class is final, so this check admits only VolumeChangeEvent itself and no subclass.
        if (other !is VolumeChangeEvent) {
            return false
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This agrees
        // with Float.hashCode, so equal events hash alike.
        if (volume.compareTo(other.volume) != 0) {
            return false
        }
        return true
    }
}
