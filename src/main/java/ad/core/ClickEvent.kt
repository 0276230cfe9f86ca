package ad.core

/** Click/tap event fired when the user interacts with the ad. */
data class ClickEvent(val url: String) : AdEvent() {
    override fun toString(): String = "Click(url=$url)"
}
