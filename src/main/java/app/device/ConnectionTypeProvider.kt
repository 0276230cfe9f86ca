package app.device

/** The connection type of ad requests; [ConnectivityInfo] is the one implementation. */
interface ConnectionTypeProvider
