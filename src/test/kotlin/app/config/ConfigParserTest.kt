/*
 * Feeds ConfigParser one config with wrong, null and missing values and checks each fallback: a
 * null cattax stays null, a non-numeric floor becomes 0.0, and a missing auctionTimeout becomes
 * 2000.
 */
package app.config

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConfigParserTest {

    @Test
    fun parsesKeysAndFallsBackToDefaults() {
        val config = ConfigParser.parseConfig(
            JSONObject(
                """{"slug":"demo","sellerId":"s-1","cattax":null,"floor":"x",
                   "offering":{"id":7,"gam_network_code":"123"},"gam":{"gamPath":"/123/demo"},
                   "s2sBetas":[{"version":"b1","trafficPercentage":20},{"version":""},"x"],
                   "iabOptouts":["IAB7",""]}"""
            )
        )
        assertEquals("demo", config.slug)
        assertEquals("s-1", config.sellerId)
        assertNull(config.cattax)
        assertEquals(0.0, config.floor, 0.0)
        assertEquals(2000, config.auctionTimeout)
        assertEquals(7, config.offering.id)
        assertEquals("/123/demo", config.gam.gamPath)
        // The entry with an empty version becomes S2sBeta(null, null), and the non-object "x" is
        // dropped.
        assertEquals(listOf(S2sBeta("b1", 20.0), S2sBeta(null, null)), config.s2sBetas)
        // The empty opt-out string is dropped.
        assertEquals(listOf("IAB7"), config.iabOptouts)
    }
}
