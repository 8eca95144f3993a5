/*
 * Builds one merged semantics configuration for a layout node by scanning its modifier list in
 * order and copying every property of each semantics modifier into it, and returns null when the
 * node carries no semantics modifier.
 */
package com.raltevo.android.tools.masking.semantics.modifiers.info;

import androidx.compose.ui.layout.ModifierInfo;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import com.raltevo.android.tools.masking.semantics.modifiers.SemanticsModifier;

import java.util.Map;

/**
 * The default extractor: merges the semantics modifiers among LayoutNode.getModifierInfo().
 */
public class InfoSemanticsModifier extends SemanticsModifier {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SemanticsConfiguration extractConfiguration(LayoutNode node) {
        // Created only on the first semantics modifier, so a node without any gives null rather
        // than an empty configuration.
        SemanticsConfiguration configuration = null;
        for (ModifierInfo info : node.getModifierInfo()) {
            if (info.getModifier() instanceof androidx.compose.ui.semantics.SemanticsModifier modifier) {
                if (configuration == null) {
                    configuration = new SemanticsConfiguration();
                }
                for (Map.Entry<SemanticsPropertyKey<?>, Object> entry : modifier.getSemanticsConfiguration()) {
                    // The raw key lets a value of unknown type be set; when two modifiers set the
                    // same key, the later one in the list wins.
                    configuration.set((SemanticsPropertyKey) entry.getKey(), entry.getValue());
                }
            }
        }
        return configuration;
    }
}
