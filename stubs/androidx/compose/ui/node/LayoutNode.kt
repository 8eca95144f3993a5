// Stand-in for Compose UI's LayoutNode.
package androidx.compose.ui.node

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.ModifierInfo

class LayoutNode {
    private var parent: LayoutNode? = null
    private var bounds = Rect(0f, 0f, 0f, 0f)

    @get:JvmName("getNodes\$ui_release")
    val nodes = NodeChain()

    @get:JvmName("getChildren\$ui_release")
    val children = mutableListOf<LayoutNode>()

    @get:JvmName("getDepth\$ui_release")
    val depth: Int get() = parent?.let { it.depth + 1 } ?: 0

    var isPlaced = false
        private set

    lateinit var measurePolicy: MeasurePolicy

    var modifier: Modifier = Modifier
        set(value) {
            field = value
            // Only a lone ModifierNodeElement gets a node here; Compose builds one for each
            // element of the chain.
            nodes.head = (value as? ModifierNodeElement<*>)?.create()
        }

    val coordinates: LayoutCoordinates = object : LayoutCoordinates {
        override val parentLayoutCoordinates get() = parent?.coordinates
        override fun boundsInParent() = bounds
    }

    @JvmName("insertAt\$ui_release")
    fun insertAt(index: Int, instance: LayoutNode) {
        // Compose's insertAt also checks that the node has no parent yet.
        instance.parent = this
        children.add(index, instance)
    }

    /** Places the node at (x, y) in its parent with the given size. */
    fun place(x: Float, y: Float, width: Float, height: Float) {
        bounds = Rect(x, y, x + width, y + height)
        isPlaced = true
    }

    fun getModifierInfo(): List<ModifierInfo> = if (modifier === Modifier) emptyList() else listOf(ModifierInfo(modifier))
}
