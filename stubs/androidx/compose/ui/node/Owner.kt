// Stand-in for Compose UI's Owner.
package androidx.compose.ui.node

interface Owner {
    /**
     * Compose's Owner has many more members than root.
     */
    val root: LayoutNode
}
