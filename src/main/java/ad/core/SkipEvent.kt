/*
 * Stateless singleton event for skipping, compared by identity.
 */
package ad.core

object SkipEvent : AdEvent()
