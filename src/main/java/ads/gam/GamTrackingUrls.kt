package ads.gam

/** Tracking URLs extracted from mvAdLoaded app event */
data class GamTrackingUrls(val impressionUrl: String?, val clickUrl: String?)
