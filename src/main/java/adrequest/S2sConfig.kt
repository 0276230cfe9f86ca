package adrequest

import app.config.Configuration
import app.log.Logger

// Splits configured S2S betas into traffic bands and logs which version was selected.
class S2sConfig {

    @JvmField
    val lock = Any()

    @JvmField
    var version: String? = null

    // Source of the sampling roll.
    @JvmField
    val versionSource: () -> Double = { Math.random() }

    /**
     * Picks the S2S version once per session: the config's s2sVersion if set, else the beta band
     * the roll falls into, else the production default.
     */
    fun selectVersion(config: Configuration): String = synchronized(lock) {
        version ?: run {
            val bands = buildBands(config)
            val configured = config.s2sVersion?.trim()?.takeIf { it.isNotEmpty() }
            var upper = 0.0
            val roll = versionSource() * 100
            val selected = configured
                ?: bands.firstOrNull { band -> upper += band.trafficPercentage!!; roll < upper }?.version
                ?: "production-sdk"
            logBandSelection(selected, bands, configured != null)
            version = selected
            selected
        }
    }

    companion object {

        @JvmField
        val professionalBandSuffixes: List<String> = listOf("-t", "-c")

        fun bandLabel(band: EligibleBeta): CharSequence =
            "${band.version} ${band.trafficPercentage}%"

        fun describeSelection(version: String, reason: String, bands: String): String =
            "S2S version selected: $version — $reason. Bands: [$bands]"

        // Every beta with a non-blank version and positive traffic is split evenly into one band per suffix.
        @JvmStatic
        fun buildBands(config: Configuration): ArrayList<EligibleBeta> {
            val result = arrayListOf<EligibleBeta>()
            for (beta in config.s2sBetas) {
                // Surrounding whitespace is trimmed, so " 2.1 " yields bands "2.1-t" and "2.1-c";
                // whitespace-only versions are skipped.
                val version = beta.version?.trim()?.takeIf { it.isNotEmpty() }
                val configuredTraffic = beta.trafficPercentage
                // Missing, zero or negative traffic contributes no bands rather than failing.
                val bands = if (version == null || configuredTraffic == null ||
                    configuredTraffic <= 0.0
                ) {
                    emptyList()
                } else {
                    // Example: 30.0% traffic with two suffixes gives two bands of 15.0% each, so
                    // the total stays 30.0%.
                    val trafficPerBand = configuredTraffic / professionalBandSuffixes.size
                    professionalBandSuffixes.map { suffix -> EligibleBeta("$version$suffix", trafficPerBand) }
                }
                result.addAll(bands)
            }
            return result
        }

        @JvmStatic
        fun logBandSelection(version: String, list: ArrayList<EligibleBeta>, bypassed: Boolean) {
            // Order matters: a bypass wins over everything, and a matching band is checked before
            // the empty-list case.
            val reason = when {
                bypassed -> "config s2sVersion (roll bypassed)"
                list.any { b -> b.version == version } -> "beta band"
                list.isEmpty() -> "production default (no betas)"
                else -> "production default (outside every band)"
            }
            val bands = list.joinToString(", ") { band -> bandLabel(band) }
            Logger.log { describeSelection(version, reason, bands) }
        }
    }
}
