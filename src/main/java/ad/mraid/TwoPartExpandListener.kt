/*
 * Kotlin delegation forwards every AdController method to controller; only destroy is overridden,
 * with an empty body.
 */
package ad.mraid

/**
 * Listener of the second web view of a two-part expand: its commands act on the controller that
 * expanded it, but its teardown leaves that controller running.
 */
class TwoPartExpandListener(private val controller: MraidController) : AdController by controller {
    override fun destroy() {}
}
