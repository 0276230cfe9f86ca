package ad.core

/**
 * Raised when the ad is closed; EventTracker reports it to the app as onAdClosed.
 * Shared singleton with no state and no equals override, so events of this type compare by
 * identity.
 */
object CloseEvent : AdEvent()
