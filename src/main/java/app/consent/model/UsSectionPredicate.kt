/*
 * Matches section names starting with lowercase "us"; the check is case-sensitive.
 */
package app.consent.model

internal val US_SECTION_PREDICATE: (String) -> Boolean = { it.startsWith("us") }
