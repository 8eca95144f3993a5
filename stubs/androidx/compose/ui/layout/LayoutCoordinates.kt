// Stand-in for Compose UI's LayoutCoordinates.
package androidx.compose.ui.layout

import androidx.compose.ui.geometry.Rect

interface LayoutCoordinates {
    val parentLayoutCoordinates: LayoutCoordinates?

    fun boundsInParent(): Rect
}

/** The bounds moved by the window position of each parent up to the root. */
fun LayoutCoordinates.boundsInWindow(): Rect {
    // Sums the parents' offsets with no clipping to the window, unlike Compose.
    val parent = parentLayoutCoordinates?.boundsInWindow() ?: return boundsInParent()
    return boundsInParent().translate(parent.left, parent.top)
}
