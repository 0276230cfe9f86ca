package ad.core;

import app.ad.model.TrackingEventType;

/**
 * Unlike the singleton events, this one carries a type, and two instances are equal when their
 * types match.
 */
public final class TrackingEvent extends AdEvent {
    public final TrackingEventType event;

    public TrackingEvent(TrackingEventType event) {
        super();
        this.event = event;
    }

    public String toString() {
        return "Tracking(event=" + this.event + ')';
    }

    /**
     * Throws if event is null, so a tracking event must always be built with a type.
     */
    public int hashCode() {
        return this.event.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TrackingEvent)) {
            return false;
        }
        // Reference comparison fits when the type values are enum constants.
        if (this.event != ((TrackingEvent)object).event) {
            return false;
        }
        return true;
    }
}
