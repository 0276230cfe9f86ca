/*
 * getMmid is the only call, and a null result is how withholding the id is signalled.
 */
package privacy

/** Gives the monetizable user id of ad requests, or null when none may be sent. */
interface UserIdProvider {
    fun getMmid(): String?
}
