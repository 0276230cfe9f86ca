package ad.core

/** An event a container raises for its session; see [AdSessionListener]. */
sealed class AdEvent
