// Stand-in for Compose UI's SemanticsActions.
package androidx.compose.ui.semantics

object SemanticsActions {
    /**
     * Bare lambdas here; Compose's keys hold AccessibilityAction.
     */
    val OnClick = SemanticsPropertyKey<() -> Boolean>("OnClick")
    val OnLongClick = SemanticsPropertyKey<() -> Boolean>("OnLongClick")
}
