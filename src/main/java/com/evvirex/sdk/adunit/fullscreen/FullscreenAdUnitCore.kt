package com.evvirex.sdk.adunit.fullscreen

import android.app.Activity
import androidx.annotation.VisibleForTesting
import app.log.ExceptionHandler
import app.log.Logger
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.error.AdError
import ads.AdEventListener
import ad.session.RewardHost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared lifecycle core for full-screen ad formats: loads on IO, reports load results on Main,
 * owns one [session] at a time, guards against double loads and cancels its scope on [destroy].
 *
 * Used as a contained helper by [com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit]
 * rather than a shared base class.
 *
 * The format seams are injected: [loadSession] (suspends to load a session for the given
 * [AdUnitParams]), the listener callbacks dispatched on successful/failed load, and
 * [createSessionListener] (the thin [AdEventListener] forwarder, which needs the concrete
 * listener type).
 */
@Suppress("TooManyFunctions", "InstanceOfCheck")
internal class FullscreenAdUnitCore<P : AdUnitParams>(
    private val adFormatName: String,
    private val loadSession: suspend (P, Activity) -> RewardHost,
    private val onAdLoaded: () -> Unit,
    private val onAdFailed: (AdError) -> Unit,
    private val createSessionListener: () -> AdEventListener,
) {
    /**
     * SupervisorJob keeps the scope usable after a load fails, so a later loadAd can still launch.
     * A plain Job would be cancelled by the failing child.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private var session: RewardHost? = null
    private var loadJob: Job? = null

    /**
     * Tests swap both dispatchers to run loads synchronously.
     */
    @VisibleForTesting
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    @VisibleForTesting
    internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    fun isReady(): Boolean = session != null

    @SuppressWarnings("InstanceOfCheck")
    fun loadAd(
        activity: Activity,
        params: P,
    ) {
        // The failure is reported synchronously on the caller's thread, and no coroutine is
        // started.
        if (!MVSDK.isInitialized) {
            Logger.warn { "Tried to load ${adFormatName} ad when MVSDK is not initialized" }
            onAdFailed(AdError("SDK is not initialized"))
            return
        }

        // A second call during an active load is dropped without any callback.
        if (loadJob?.isActive == true) {
            Logger.warn { "loadAd called while a load is already in progress — ignoring" }
            return
        }

        loadJob =
            scope.launch(
                ioDispatcher +
                    ExceptionHandler(CoroutineExceptionHandler.Key) { error ->
                        scope.launch(mainDispatcher) {
                            onAdFailed(error)
                        }
                    },
            ) {
                // The previous session is destroyed before the new one loads, so only one session
                // is alive at a time.
                session?.destroy()
                session = null

                val newSession = loadSession(params, activity)
                // The listener is bound before the session is published, so isReady is true only
                // for a session whose events are forwarded.
                newSession.bindListener(createSessionListener())

                // Published and reported on mainDispatcher, where the app reads and presents it.
                withContext(mainDispatcher) {
                    session = newSession
                    onAdLoaded()
                }
            }
    }

    fun onPause() {
        session?.onPause()
    }

    fun onResume() {
        session?.onResume()
    }

    /**
     * When no session is loaded, this is a silent no-op with no failure callback.
     */
    fun present(activity: Activity) {
        if (!isReady()) {
            Logger.warn { "present called but ${adFormatName} ad is not ready" }
            return
        }

        session?.bindActivity(activity)
    }

    fun destroy() {
        // Cancelling first stops an in-flight load before the session is cleared. Once cancelled,
        // the scope never runs later loadAd calls.
        scope.cancel()
        loadJob = null
        session?.destroy()
        session = null
    }
}
