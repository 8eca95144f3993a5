// Stand-in for Compose UI's Rect.
package androidx.compose.ui.geometry

data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width get() = right - left
    val height get() = bottom - top

    fun translate(x: Float, y: Float) = Rect(left + x, top + y, right + x, bottom + y)
}
