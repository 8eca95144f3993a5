// Stand-in for Compose UI's Modifier.
package androidx.compose.ui

/**
 * No then, foldIn or any, unlike Compose's Modifier.
 */
interface Modifier {
    /** One link of a layout node's modifier chain, followed by [child]. */
    abstract class Node {
        @get:JvmName("getChild\$ui_release") @set:JvmName("setChild\$ui_release")
        var child: Node? = null
    }

    companion object : Modifier
}
