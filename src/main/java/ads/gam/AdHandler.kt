/*
 * Suspending contract that loads an intermediate ad for an activity and returns a GamResult.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd

interface AdHandler {
    suspend fun load(ad: IntermediateAd, activity: Activity): GamResult<*>
}
