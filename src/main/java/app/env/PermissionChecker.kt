/*
 * As a fun interface, it can be passed as a lambda, such as the one ConnectivityInfo is given.
 */
package app.env

/** Tells whether the app holds a runtime permission, asked again on every call. */
fun interface PermissionChecker {
    fun isGranted(permission: String): Boolean
}
