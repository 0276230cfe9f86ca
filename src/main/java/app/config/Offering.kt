/*
 * Plain value object pairing an offering's id and name with its codes and domain.
 */
package app.config

data class Offering(
  val id: Int,
  val name: String,
  val gamNetworkCode: String,
  val offeringCode: String,
  // Domain for offering
  val offeringDomain: String
)
