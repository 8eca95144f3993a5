/*
 * Looks up Compose classes by name so that the node-chain extractor can be set up without linking
 * to them directly; each lookup returns null instead of throwing when the class is not present.
 */
package com.raltevo.android.tools.plugin.utils;

/**
 * Finds the Compose classes that the node extractor reads by reflection. Each gives null when the
 * class is not there.
 */
public final class PluginClassFinder {

    private PluginClassFinder() {
    }

    /**
     * The node chain, the type of a field that LayoutNode declares.
     */
    public static Class<?> findNodeClass() {
        return find("androidx.compose.ui.node.NodeChain");
    }

    /**
     * The type whose public methods NodeSemanticsModifier searches for the method that applies
     * semantics.
     */
    public static Class<?> findSemanticsNodeClass() {
        return find("androidx.compose.ui.semantics.SemanticsModifierNode");
    }

    public static Class<?> findPropertyReceiverClass() {
        return find("androidx.compose.ui.semantics.SemanticsPropertyReceiver");
    }

    public static Class<?> findDelegatingClass() {
        return find("androidx.compose.ui.node.DelegatingNode");
    }

    private static Class<?> find(String name) {
        try {
            // Class.forName also initializes the class and resolves it through this class's
            // loader.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
