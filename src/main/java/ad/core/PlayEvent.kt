package ad.core

/**
 * Shared singleton with no state and no equals override, so events of this type compare by
 * identity.
 */
object PlayEvent : AdEvent()
