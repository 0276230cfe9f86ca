package ad.mraid

/** The native side a controller acts for; [MraidBridge] is the only one. */
interface AdHost
