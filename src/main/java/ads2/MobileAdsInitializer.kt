/*
 * Initializes the Mobile Ads SDK and suspends until AdapterInitListener resumes the continuation
 * it is given.
 */
package ads2

import android.content.Context
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.suspendCancellableCoroutine

class MobileAdsInitializer: AdapterInitializer {
    override suspend fun initAdapters(context: Context) {
        suspendCancellableCoroutine<Unit> { cont ->
            MobileAds.initialize(context, AdapterInitListener(cont))
        }
    }
}
