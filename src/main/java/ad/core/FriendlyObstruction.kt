package ad.core

import android.view.View

/** Describes a UI element that obstructs the ad view, reported to OMID viewability tracking. */
data class FriendlyObstruction(
    val view: View,
    val purpose: ComponentType,
    val description: String
)

/** The obstruction as the MRAID controller's event listener receives it. */
typealias SessionEvent = FriendlyObstruction
