// Stand-in for Compose UI's SemanticsModifierNode.
package androidx.compose.ui.semantics

interface SemanticsModifierNode {
    fun SemanticsPropertyReceiver.applySemantics()
}
