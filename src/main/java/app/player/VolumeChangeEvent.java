package app.player;

/** Изменение громкости медиаплеера. */
public final class VolumeChangeEvent implements LoadResult {
    public final float volume;

    public VolumeChangeEvent(float volume) {
        this.volume = volume;
    }

    @Override
    public final String toString() {
        return "VolumeChange(volume=" + volume + ")";
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(volume);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VolumeChangeEvent)) {
            return false;
        }
        VolumeChangeEvent other = (VolumeChangeEvent) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This agrees
        // with Float.hashCode, so equal events hash alike.
        if (Float.compare(volume, other.volume) != 0) {
            return false;
        }
        return true;
    }
}
