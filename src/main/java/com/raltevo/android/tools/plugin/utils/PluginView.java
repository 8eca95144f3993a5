package com.raltevo.android.tools.plugin.utils;

import androidx.compose.ui.node.Owner;

/**
 * What a plug-in view hands to SemanticsMapper.
 */
public interface PluginView {

    /**
     * The Compose Owner of the view, or null when it has none.
     */
    Owner getOwner();
}
