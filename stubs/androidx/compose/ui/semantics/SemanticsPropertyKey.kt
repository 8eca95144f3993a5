// Stand-in for Compose UI's SemanticsPropertyKey.
package androidx.compose.ui.semantics

/**
 * No mergePolicy, unlike Compose's.
 */
class SemanticsPropertyKey<T>(val name: String)
