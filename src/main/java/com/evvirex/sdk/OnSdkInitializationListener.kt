package com.evvirex.sdk

import com.evvirex.sdk.error.AdError

/**
 * Called when SDK initialization finishes.
 * [adError] describes the failure, if there was one.
 */
interface OnSdkInitializationListener {
    /**
     * Also called synchronously from initialize() when the slug is empty.
     */
    fun onInitialized(adError: AdError?)
}
