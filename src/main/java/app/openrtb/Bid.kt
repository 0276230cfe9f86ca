package app.openrtb

/**
 * The winning bid of an auction answer: adm as markup, w/h as width/height, price as cpm.
 */
data class Bid(
  val markup: String?,
  val width: Int?,
  val height: Int?,
  val cpm: Double,
)
