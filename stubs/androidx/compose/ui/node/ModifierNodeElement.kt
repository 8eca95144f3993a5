// Stand-in for Compose UI's ModifierNodeElement.
package androidx.compose.ui.node

import androidx.compose.ui.Modifier

/** A modifier whose node, made by [create], heads its layout node's chain. */
abstract class ModifierNodeElement<N : Modifier.Node> : Modifier {
    /**
     * No update(node), unlike Compose's.
     */
    abstract fun create(): N
}
