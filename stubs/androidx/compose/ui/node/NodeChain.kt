// Stand-in for Compose UI's NodeChain.
package androidx.compose.ui.node

import androidx.compose.ui.Modifier

class NodeChain {
    /**
     * Null without an element; Compose's head is never null.
     */
    @get:JvmName("getHead\$ui_release") @set:JvmName("setHead\$ui_release")
    var head: Modifier.Node? = null
}
