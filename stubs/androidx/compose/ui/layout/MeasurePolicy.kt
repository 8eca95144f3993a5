// Stand-in for Compose UI's MeasurePolicy.
package androidx.compose.ui.layout

/**
 * Empty, unlike Compose's, which declares measure.
 */
interface MeasurePolicy
