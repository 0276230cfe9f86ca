/*
 * Carries a failure description and, when one is available, the throwable behind it.
 */
package com.evvirex.sdk.error

data class AdError(
    val message: String,
    val exception: Throwable? = null,
)
