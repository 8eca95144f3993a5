// Stand-in for Compose UI's DelegatingNode.
package androidx.compose.ui.node

import androidx.compose.ui.Modifier

/** A node whose delegates, from [delegate] on through their child links, do its work. */
abstract class DelegatingNode : Modifier.Node() {
    /**
     * Set directly here; Compose adds delegates through its delegate() call.
     */
    @get:JvmName("getDelegate\$ui_release") @set:JvmName("setDelegate\$ui_release")
    var delegate: Modifier.Node? = null
}
