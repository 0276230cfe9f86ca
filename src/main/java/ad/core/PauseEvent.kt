/*
 * Stateless singleton event for pausing, compared by identity.
 */
package ad.core

object PauseEvent : AdEvent()
