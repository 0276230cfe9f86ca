/*
 * The single constant is the only event a visibility result can carry.
 */
package app.visibility

/** Events a visibility result can stand for. */
enum class TrackingEvent {
    IMPRESSION,
}
