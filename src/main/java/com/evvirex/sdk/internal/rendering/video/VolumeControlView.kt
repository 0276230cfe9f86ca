/*
 * An image control that flips a mute flag on each click, switches between the mute and unmute
 * icons, and reports the new state to a single registered callback.
 */
package com.evvirex.sdk.internal.rendering.video

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.evvirex.sdk.R
import kotlin.jvm.JvmOverloads

class VolumeControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr) {
    /**
     * Only a click updates the icon and notifies the callback. Assigning this field directly does
     * neither.
     */
    var muted: Boolean = false
    private var volumeToggleListener: ((Boolean) -> Unit)? = null

    init {
        setImageResource(R.drawable.ic_unmute)
        isClickable = true
        isFocusable = true
        setOnClickListener {
            muted = !muted
            setImageResource(if (muted) R.drawable.ic_mute else R.drawable.ic_unmute)
            volumeToggleListener?.invoke(muted)
        }
    }

    fun setOnVolumeToggleListener(listener: (Boolean) -> Unit) {
        volumeToggleListener = listener
    }
}
