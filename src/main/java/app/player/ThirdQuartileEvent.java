package app.player;

/** Событие третьей четверти воспроизведения. */
public final class ThirdQuartileEvent implements LoadResult {
    public static final ThirdQuartileEvent INSTANCE = new ThirdQuartileEvent();

    @Override
    public final String toString() {
        return "ThirdQuartile";
    }

    @Override
    public final int hashCode() {
        // A fixed hash fits equals: any ThirdQuartileEvent equals any other, so extra instances
        // still match INSTANCE.
        return -284384600;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThirdQuartileEvent)) {
            return false;
        }
        return true;
    }
}
