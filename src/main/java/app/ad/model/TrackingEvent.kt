/*
 * Lists playback, interaction and impression moments. TrackingEventType and VideoEvent are aliases
 * of this same enum, not separate types.
 */
package app.ad.model

/** A tracking event of a creative, the key of its tracking pixel URLs. */
public enum class TrackingEvent {
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PAUSE,
    RESUME,
    MUTE,
    UNMUTE,
    SKIP,
    CREATIVE_VIEW,
    CLICK,
    IMPRESSION,
}

public typealias TrackingEventType = TrackingEvent

public typealias VideoEvent = TrackingEvent
