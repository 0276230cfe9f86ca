package ad.session

/** A loaded interstitial or rewarded ad: an SDK-rendered session or a GAM ad. */
typealias FullscreenAdSession = RewardHost
