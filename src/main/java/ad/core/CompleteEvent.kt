/*
 * Stateless singleton event for completion, compared by identity.
 */
package ad.core

object CompleteEvent : AdEvent()
