// Stand-in for Compose UI's ModifierInfo.
package androidx.compose.ui.layout

import androidx.compose.ui.Modifier

/**
 * No coordinates or extra, unlike Compose's.
 */
class ModifierInfo(val modifier: Modifier)
