// Stand-in for Compose UI's SemanticsModifier.
package androidx.compose.ui.semantics

import androidx.compose.ui.Modifier

interface SemanticsModifier : Modifier {
    val semanticsConfiguration: SemanticsConfiguration
}
