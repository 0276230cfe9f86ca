// Stand-in for the SDK's servers (remote configuration, S2S auction, seed key, impression beacons,
// tracking pixels, video media, mraid.js and OM SDK scripts): plain, on 127.0.0.1, for running the
// SDK under Robolectric.
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Serves, on an ephemeral port:
 * - GET /app/android/{slug}.json: the configuration (see [config]), pointing s2sSrc, mit_url,
 *   mraidJsUrl and omSdkJsUrl here;
 * - POST /auction: one bid per requested unit that it can meet (see [answer]);
 * - GET /sk?domain=..: the seed key "standin-sk"; GET /mit?..: beacons; GET /pixel/..: pixels;
 *   GET /media/video.mp4: the VAST media file; GET /mraid.js, /omsdk.js: the scripts.
 * Every request's path and query is kept in [received], every auction body in [auctionRequests].
 */
class StandInServer(private val assetsDir: File = File("src/main/assets")) {
    private companion object {
        const val VIDEO_SECONDS = 5
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val received: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    val auctionRequests: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf<JSONObject>())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Extra keys merged into every served configuration. */
    val configExtras = JSONObject()

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): StandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    fun config(slug: String): JSONObject = JSONObject()
        .put("slug", slug)
        .put("title", "Stand-in app")
        .put("bundle", "com.example.standin")
        .put("domain", "standin.example")
        .put("sellerId", "standin-seller")
        .put("floor", 0.1)
        .put("auctionTimeout", 2000)
        .put("offering", JSONObject().put("id", 7).put("gam_network_code", "1234"))
        .put("s2sSrc", "$baseUrl/auction")
        .put("mit_url", "$baseUrl/mit")
        .put("mraidJsUrl", "$baseUrl/mraid.js")
        .put("omSdkJsUrl", "$baseUrl/omsdk.js")
        .also { json -> configExtras.keys().forEach { json.put(it, configExtras.get(it)) } }

    /**
     * A bid per requested unit: a banner unit gets an HTML creative of its first size, a video
     * unit a VAST whose media file is served here; the price is the floor plus 0.5. A unit with
     * no size, only native, or a floor above 50 gets no bid.
     */
    fun answer(request: JSONObject): JSONObject {
        val bids = JSONArray()
        val units = request.optJSONArray("bids") ?: JSONArray()
        for (i in 0 until units.length()) {
            val unit = units.getJSONObject(i)
            val floor = unit.optJSONObject("params")?.optDouble("floor", 0.0) ?: 0.0
            val mediaTypes = unit.optJSONObject("mediaTypes") ?: JSONObject()
            val type = listOf("banner", "video").firstOrNull { mediaTypes.has(it) } ?: continue
            val size = unit.optJSONArray("sizes")?.optJSONArray(0) ?: continue
            if (floor > 50.0) continue
            val (w, h) = size.getInt(0) to size.getInt(1)
            val price = floor + 0.5
            val adId = "standin-${unit.optString("bidId")}"
            val adm = if (type == "banner") {
                "<html><body style=\"margin:0\"><div style=\"width:${w}px;height:${h}px\">Stand-in ad ${w}x$h</div></body></html>"
            } else {
                vast(w, h)
            }
            val targeting = JSONObject()
                .put("hb_bidder", "standin")
                .put("hb_adid", adId)
                .put("hb_pb", String.format(java.util.Locale.ROOT, "%.2f", price))
                .put("hb_size", "${w}x$h")
            bids.put(
                JSONObject()
                    .put("id", adId)
                    .put("impid", unit.optString("bidId"))
                    .put("price", price)
                    .put("adm", adm)
                    .put("w", w)
                    .put("h", h)
                    .put("crid", "standin-creative")
                    .put("ext", JSONObject().put("prebid", JSONObject().put("type", type).put("targeting", targeting)))
            )
        }
        val seatbid = JSONArray()
        if (bids.length() > 0) seatbid.put(JSONObject().put("seat", "standin").put("bid", bids))
        return JSONObject().put("id", request.optJSONObject("ortb2")?.optJSONObject("source")?.optString("tid") ?: "")
            .put("cur", "USD")
            .put("seatbid", seatbid)
    }

    private fun vast(w: Int, h: Int): String =
        "<VAST version=\"3.0\"><Ad id=\"standin-video\"><InLine><AdSystem>standin</AdSystem>" +
            "<AdTitle>Stand-in video</AdTitle><Impression><![CDATA[$baseUrl/pixel/vast-imp]]></Impression>" +
            "<Creatives><Creative><Linear><Duration>00:00:0$VIDEO_SECONDS</Duration><TrackingEvents>" +
            listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
                .joinToString("") { "<Tracking event=\"$it\"><![CDATA[$baseUrl/pixel/vast-$it]]></Tracking>" } +
            "</TrackingEvents>" +
            "<VideoClicks><ClickThrough><![CDATA[$baseUrl/pixel/vast-click]]></ClickThrough></VideoClicks>" +
            "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"$w\" height=\"$h\">" +
            "<![CDATA[$baseUrl/media/video.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives>" +
            "</InLine></Ad></VAST>"

    /** [seconds] of silent 8 kHz mono 16-bit PCM in a WAV file: media a real player can play. */
    private fun silence(seconds: Int): ByteArray {
        val data = 16_000 * seconds
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(data)
        }.array()
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val path = uri.path
        received.add(uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
        val requestBody = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, type, body) = when {
            path.startsWith("/app/android/") && path.endsWith(".json") ->
                Triple(200, "application/json", config(path.removePrefix("/app/android/").removeSuffix(".json")).toString().toByteArray())
            path == "/auction" && exchange.requestMethod == "POST" -> {
                val request = JSONObject(requestBody)
                auctionRequests.add(request)
                Triple(200, "application/json", answer(request).toString().toByteArray())
            }
            path == "/sk" -> Triple(200, "text/plain", "standin-sk".toByteArray())
            path == "/mit" || path.startsWith("/pixel/") -> Triple(200, "text/plain", ByteArray(0))
            path == "/media/video.mp4" -> Triple(200, "video/mp4", silence(VIDEO_SECONDS))
            path == "/mraid.js" -> Triple(200, "application/javascript", File(assetsDir, "mraid.js").let { if (it.exists()) it.readBytes() else ByteArray(0) })
            path == "/omsdk.js" -> Triple(200, "application/javascript", "/* OM SDK stand-in */ var OmidSessionClient = {};".toByteArray())
            else -> Triple(404, "text/plain", ByteArray(0))
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) } else exchange.close()
    }
}
