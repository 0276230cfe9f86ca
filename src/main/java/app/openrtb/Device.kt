/*
 * Describes the device in a bid request and writes it to JSON under short keys, reading model and
 * OS version from android.os.Build at call time rather than from fields. toString and hashCode
 * follow the JSON, so both depend on the running device as well as the stored values.
 */
package app.openrtb

import android.os.Build
import com.evvirex.sdk.ortb.Ext
import json.JsonConvertible
import org.json.JSONObject

data class Device(
  val userAgent: String?,
  val limitAdTracking: Int?,
  val deviceType: Int,
  val make: String?,
  val hardwareVersion: String?,
  val language: String?,
  val carrier: String?,
  val mccMnc: String?,
  val advertisingId: String?,
  val height: Int,
  val width: Int,
  val connectionType: Int?,
  val pixelRatio: Float,
  val geo: Geo,
  val ext: Ext,
) : JsonConvertible {
  /**
   * org.json put removes a key whose value is null, so any null nullable field is simply absent
   * from the JSON; geo and ext are nested as their own JSON objects.
   */
  override fun toJson(): JSONObject = JSONObject().apply {
    put("ua", userAgent)
    put("lmt", limitAdTracking)
    put("devicetype", deviceType)
    put("make", make)
    put("model", android.os.Build.MODEL)
    put("os", "Android")
    put("osv", android.os.Build.VERSION.RELEASE)
    put("hwv", hardwareVersion)
    put("language", language)
    put("carrier", carrier)
    put("mccmnc", mccMnc)
    put("ifa", advertisingId)
    put("h", height)
    put("w", width)
    put("connectiontype", connectionType)
    put("pxratio", pixelRatio)
    put("geo", geo.toJson())
    put("ext", ext.toJson())
  }

  // model, os and osv always describe the running device
  override fun toString(): String =
    "Device(ua=$userAgent, lmt=$limitAdTracking, devicetype=$deviceType, make=$make, model=${Build.MODEL}, " +
      "os=Android, osv=${Build.VERSION.RELEASE}, hwv=$hardwareVersion, language=$language, carrier=$carrier, " +
      "mccmnc=$mccMnc, ifa=$advertisingId, h=$height, w=$width, connectiontype=$connectionType, " +
      "pxratio=$pixelRatio, geo=$geo, ext=$ext)"

  /**
   * Combines every JSON value in key order with the usual multiply-by-31 step, mapping null to 0;
   * the Build values and the constant os string are folded in too, so on one device they shift
   * every hash by the same amount.
   */
  override fun hashCode(): Int {
    var result = userAgent?.hashCode() ?: 0
    result = 31 * result + (limitAdTracking?.hashCode() ?: 0)
    result = 31 * result + deviceType.hashCode()
    result = 31 * result + (make?.hashCode() ?: 0)
    result = 31 * result + (Build.MODEL?.hashCode() ?: 0)
    result = 31 * result + "Android".hashCode()
    result = 31 * result + (Build.VERSION.RELEASE?.hashCode() ?: 0)
    result = 31 * result + (hardwareVersion?.hashCode() ?: 0)
    result = 31 * result + (language?.hashCode() ?: 0)
    result = 31 * result + (carrier?.hashCode() ?: 0)
    result = 31 * result + (mccMnc?.hashCode() ?: 0)
    result = 31 * result + (advertisingId?.hashCode() ?: 0)
    result = 31 * result + height.hashCode()
    result = 31 * result + width.hashCode()
    result = 31 * result + (connectionType?.hashCode() ?: 0)
    result = 31 * result + pixelRatio.hashCode()
    result = 31 * result + geo.hashCode()
    result = 31 * result + ext.hashCode()
    return result
  }
}
