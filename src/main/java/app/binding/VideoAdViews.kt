package app.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvirex.sdk.internal.rendering.video.VolumeControlView

/** Views of the view_video_ad layout, inflated into [video]. */
class VideoAdViews(
    val video: ConstraintLayout,
    val adChip: ImageView,
    val gradient: View,
    val ctaButton: View,
    val playerContainer: FrameLayout,
    val skipButton: View,
    val progressBar: ProgressBar,
    val volumeControl: VolumeControlView,
    val closeButton: View,
    val clickArea: View,
) {
    /** The call-to-action's clickable area: the CTA button. */
    val ctaArea: View
        get() = ctaButton
}
