package ad.core

/** Passed to [AdContainer.prepare]; the default preparation does not use it. */
interface SessionStarter
