package app.ads.session

/** A loaded banner: an SDK-rendered [MvsdkAdSession] or a GAM banner. */
typealias BannerAdSession = ContainerRewardHost
