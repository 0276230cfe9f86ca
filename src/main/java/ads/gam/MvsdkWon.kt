package ads.gam

/** MVSDK won the race (app event arrived in time) */
data class MvsdkWon(val trackingUrls: GamTrackingUrls) : GamResult<Nothing>()
