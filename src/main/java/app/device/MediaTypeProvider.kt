package app.device

/** The connection type of ad requests; [ConsentAwareSource] is the one implementation. */
interface MediaTypeProvider
