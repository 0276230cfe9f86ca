/*
 * Tries to activate the OM SDK through OmidHelper and logs a message only when activation reports
 * failure. The scope argument is not used.
 */
package ads2

import android.content.Context
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import omid.OmidHelper

private class OmsdkActivationLogger(private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!OmidHelper.activateOmSdk(context)) {
            Logger.log { "OMSDK activation failed" }
        }
    }
}
