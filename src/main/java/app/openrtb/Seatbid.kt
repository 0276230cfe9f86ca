/*
 * Groups one bid with its seat, group and extension data.
 */
package app.openrtb

import com.evvirex.sdk.ortb.Ext

data class Seatbid(
  val bid: Bid,
  val seat: String?,
  val group: Int?,
  val ext: Ext?,
)
