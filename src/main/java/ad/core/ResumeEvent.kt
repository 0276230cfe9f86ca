/*
 * Stateless singleton event for resuming, compared by identity.
 */
package ad.core

object ResumeEvent : AdEvent()
