// Stand-in for Compose UI's AnnotatedString.
package androidx.compose.ui.text

/**
 * No span or paragraph styles, unlike Compose's.
 */
class AnnotatedString(val text: String) : CharSequence by text {
    override fun toString() = text
}
