// Stand-in for Compose UI's AppendedSemanticsElement.
package androidx.compose.ui.semantics

import androidx.compose.ui.node.ModifierNodeElement

/** Semantics set by [properties], read as a modifier or through the node it creates. */
class AppendedSemanticsElement(val properties: SemanticsPropertyReceiver.() -> Unit) :
    ModifierNodeElement<CoreSemanticsModifierNode>(), SemanticsModifier {
    override fun create() = CoreSemanticsModifierNode(properties)

    /**
     * Compose's also sets mergeDescendants here, which this one lacks.
     */
    override val semanticsConfiguration get() = SemanticsConfiguration().apply(properties)
}
