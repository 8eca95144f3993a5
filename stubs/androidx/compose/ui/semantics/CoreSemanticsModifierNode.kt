// Stand-in for Compose UI's CoreSemanticsModifierNode.
package androidx.compose.ui.semantics

import androidx.compose.ui.Modifier

/**
 * No mergeDescendants or isClearingSemantics, unlike Compose's.
 */
class CoreSemanticsModifierNode(val properties: SemanticsPropertyReceiver.() -> Unit) :
    Modifier.Node(), SemanticsModifierNode {
    override fun SemanticsPropertyReceiver.applySemantics() = properties()
}
