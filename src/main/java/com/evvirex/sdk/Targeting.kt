/*
 * Bundles keywords, extended identifiers, user data and first-party data into one value whose
 * lists start empty and stay mutable.
 */
package com.evvirex.sdk

import com.evvirex.sdk.ortb.Data
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier

/**
 * copy() is shallow, so a copy shares these lists and firstPartyData with the original.
 */
data class Targeting(
    val keywords: MutableList<String> = mutableListOf(),
    val eids: MutableList<ExtendedIdentifier> = mutableListOf(),
    val userData: MutableList<Data> = mutableListOf(),
    val firstPartyData: FirstPartyData = FirstPartyData(),
)
