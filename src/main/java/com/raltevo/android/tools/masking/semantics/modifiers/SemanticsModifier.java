/*
 * Base for the ways of reading a layout node's semantics: subclasses supply extractConfiguration,
 * and the two helpers here unwrap raw property values by casting them to the Compose types they
 * hold.
 */
package com.raltevo.android.tools.masking.semantics.modifiers;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.compose.ui.semantics.SemanticsConfiguration;

/**
 * Reads a layout node's semantics, and the values that SemanticsMapper records from them.
 */
public abstract class SemanticsModifier {

    /**
     * The node's semantics, or null when it has none.
     */
    public abstract SemanticsConfiguration extractConfiguration(LayoutNode node);

    /**
     * A Text value, a list of annotated strings, joined with ", ".
     */
    @SuppressWarnings("unchecked")
    public String extractText(Object value) {
        // Each element becomes text through its toString, so ["Pay", "Now"] gives "Pay, Now"; a
        // value that is not an Iterable throws ClassCastException.
        return String.join(", ", (Iterable<CharSequence>) value);
    }

    /**
     * The current value of a scroll-axis range.
     */
    public float extractOffset(Object value) {
        // getValue returns a function, so each call reads the position at that moment rather than
        // a stored copy.
        return ((ScrollAxisRange) value).getValue().invoke();
    }
}
