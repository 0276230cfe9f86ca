/*
 * Holds a downloaded video's bytes together with its duration, skip offset, tracking, click,
 * impression and verification data. It also defines value equality over these fields. Equality and
 * hashing are written by hand so that the byte array is compared by content, not by reference.
 * Both methods cover the same fields, so equal instances get equal hashes.
 */
package app.ad.model

import app.vast.VastVerification

public data class VideoCreative(
    val data: ByteArray,
    @JvmField val durationMs: Long,
    @JvmField val skipOffsetMs: Long,
    val trackingUrls: Map<TrackingEvent, List<String>>,
    val width: Int?,
    val height: Int?,
    override val clickUrl: String?,
    override val impressionUrls: List<String>,
    val isRewarded: Boolean,
    @JvmField val verifications: List<VastVerification>
) : Creative() {

    /**
     * A negative offset such as -1 means no skip button; zero or more means the video is
     * skippable.
     */
    public val isSkippable: Boolean
        get() = skipOffsetMs >= 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Classes must match exactly, so an instance of a subclass is never equal to a
        // VideoCreative here.
        if (javaClass != other?.javaClass) return false

        other as VideoCreative

        if (durationMs != other.durationMs) return false
        if (skipOffsetMs != other.skipOffsetMs) return false
        if (width != other.width) return false
        if (height != other.height) return false
        // contentEquals compares the bytes themselves, so two separate downloads of identical
        // media count as equal.
        if (!data.contentEquals(other.data)) return false
        if (trackingUrls != other.trackingUrls) return false
        if (clickUrl != other.clickUrl) return false
        if (impressionUrls != other.impressionUrls) return false
        if (verifications != other.verifications) return false
        if (isSkippable != other.isSkippable) return false
        if (isRewarded != other.isRewarded) return false

        return true
    }

    override fun hashCode(): Int {
        var result = durationMs.hashCode()
        result = 31 * result + skipOffsetMs.hashCode()
        // A null width or height hashes as 0, which stays consistent with null equalling null in
        // equals.
        result = 31 * result + (width ?: 0)
        result = 31 * result + (height ?: 0)
        // contentHashCode agrees with the contentEquals check in equals; the default array hash
        // would differ for each array instance.
        result = 31 * result + data.contentHashCode()
        result = 31 * result + trackingUrls.hashCode()
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + impressionUrls.hashCode()
        result = 31 * result + verifications.hashCode()
        result = 31 * result + isSkippable.hashCode()
        result = 31 * result + isRewarded.hashCode()
        return result
    }
}
