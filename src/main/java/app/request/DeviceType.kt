/*
 * Only two types exist, so every device is reported as one of these two integers.
 */
package app.request

/** OpenRTB device types the SDK reports; [value] is the request's devicetype. */
enum class DeviceType(@JvmField val value: Int) {
    SMARTPHONE(4),
    TABLET(5),
}
