package ads.gam

import app.errors.VastFormatException

/** GAM load failed */
data class GamFailed(val cause: VastFormatException) : GamResult<Nothing>()
