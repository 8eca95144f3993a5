// Stand-in for Compose UI's ScrollAxisRange.
package androidx.compose.ui.semantics

/**
 * No maxValue or reverseScrolling, unlike Compose's.
 */
class ScrollAxisRange(val value: () -> Float)
