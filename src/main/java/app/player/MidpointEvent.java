package app.player;

/** Событие середины воспроизведения. */
public final class MidpointEvent implements LoadResult {
    public static final MidpointEvent INSTANCE = new MidpointEvent();

    @Override
    public final String toString() {
        return "Midpoint";
    }

    @Override
    public final int hashCode() {
        // A fixed hash matches equals, which treats every MidpointEvent as equal, so other
        // instances behave like INSTANCE.
        return -610540822;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MidpointEvent)) {
            return false;
        }
        return true;
    }
}
