package app.device

/** Network and geo data of ad requests; [TelephonyInfo] is the one implementation. */
interface GeoSource
