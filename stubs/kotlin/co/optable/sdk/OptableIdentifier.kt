// Stand-in for the Optable SDK (co.optable.sdk): a plain implementation that runs the SDK's
// targeting code under Robolectric. Not the vendor's code.
package co.optable.sdk

/** A first-party identifier of the user. */
sealed class OptableIdentifier {
    abstract val value: String

    data class Email(override val value: String) : OptableIdentifier()

    data class PhoneNumber(override val value: String) : OptableIdentifier()

    data class PostalCode(override val value: String) : OptableIdentifier()
}
