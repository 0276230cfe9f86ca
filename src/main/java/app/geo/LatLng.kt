package app.geo

/** A coordinate pair in degrees. */
class LatLng(@JvmField val latitude: Float, @JvmField val longitude: Float)
