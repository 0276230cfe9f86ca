package com.evvirex.sdk.adunit.banner

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.params.AdUnitType

/**
 * Parameters for a banner ad.
 *
 * Use the [BannerAdUnitParams] constructor that takes a Collection of [AdSize]
 * if allotted more than 1 ad size, and the constructor that takes a single
 * [AdSize] if given only one ad size.
 */
class BannerAdUnitParams(
    adUnitType: AdUnitType.BannerType,
    position: AdPosition,
    sizes: Collection<AdSize>,
    vararg mediaType: AdMediaType
) : AdUnitParams(adUnitType, position, *mediaType) {

    /**
     * The sizes allotted to this banner ad
     */
    val sizes: MutableSet<AdSize> = LinkedHashSet<AdSize>().also {
        // The sizes are copied into a LinkedHashSet. Duplicate sizes, by equals, are dropped and
        // first-insertion order is kept. Later changes to the caller's collection do not affect
        // it.
        it.addAll(sizes)
    }

    /**
     * @param adUnitType the type of ad unit this represents
     * @param position the position of this ad
     * @param adSize one of the [AdSize] allotted to this banner
     * @param mediaType the type of media to accept for this ad unit
     *
     * @see [AdUnitParams]
     */
    constructor(
        adUnitType: AdUnitType.BannerType,
        position: AdPosition,
        adSize: AdSize,
        vararg mediaType: AdMediaType,
    ) : this(adUnitType, position, listOf(adSize), *mediaType)

    /**
     * Adds a single [AdSize] to [sizes]
     */
    fun addSize(adSize: AdSize) {
        // Adding a size already present leaves the set unchanged.
        sizes.add(adSize)
    }

    /**
     * Adds all given [AdSize]s to [sizes]
     */
    fun addSizes(sizes: Collection<AdSize>) {
        // Duplicates, both within the argument and against existing sizes, are ignored. New sizes
        // keep their order.
        this.sizes.addAll(sizes)
    }
}
