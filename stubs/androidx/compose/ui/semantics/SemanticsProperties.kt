// Stand-in for Compose UI's SemanticsProperties.
package androidx.compose.ui.semantics

import androidx.compose.ui.text.AnnotatedString

object SemanticsProperties {
    /**
     * No merge policies; Compose's ContentDescription and Text keys append a child's list to the
     * parent's.
     */
    val ContentDescription = SemanticsPropertyKey<List<String>>("ContentDescription")
    val TestTag = SemanticsPropertyKey<String>("TestTag")
    val IsDialog = SemanticsPropertyKey<Unit>("IsDialog")
    val Role = SemanticsPropertyKey<Role>("Role")
    val Text = SemanticsPropertyKey<List<AnnotatedString>>("Text")
    val EditableText = SemanticsPropertyKey<AnnotatedString>("EditableText")
    val VerticalScrollAxisRange = SemanticsPropertyKey<ScrollAxisRange>("VerticalScrollAxisRange")
    val HorizontalScrollAxisRange = SemanticsPropertyKey<ScrollAxisRange>("HorizontalScrollAxisRange")
}
