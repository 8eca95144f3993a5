/*
 * Gathers a layout node's semantics by walking its modifier node chain directly. The constructor
 * locates, by reflection, LayoutNode's chain field and the method that applies a semantics node to
 * a configuration. extractConfiguration reads the chain's head and hands it to apply, which walks
 * child links and descends into delegates, invoking that method on each semantics node so that all
 * of them write into one shared configuration.
 */
package com.raltevo.android.tools.masking.semantics.modifiers.nodes;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.DelegatingNode;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.NodeChain;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsModifierNode;

import com.raltevo.android.tools.masking.semantics.modifiers.SemanticsModifier;
import com.raltevo.android.tools.plugin.utils.PluginClassFinder;
import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;
import com.soltefen.mobile.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads the semantics modifier nodes of a layout node's node chain. The chain is LayoutNode's
 * field of the node-chain type, and each semantics node is applied through its method that takes
 * the property receiver, both found by reflection. Use only when ModifierExtractorSelector found
 * them.
 */
public class NodeSemanticsModifier extends SemanticsModifier {

    public static final Logger logger = LogFactory.getLogger(NodeSemanticsModifier.class);

    /**
     * Stays null when LayoutNode declares no field of the node-chain type, or when that class is
     * not present.
     */
    public Field nodesField;
    public final Method applySemantics;

    public NodeSemanticsModifier() {
        Class<?> nodeClazz = PluginClassFinder.findNodeClass();
        // getDeclaredFields covers only fields declared on LayoutNode itself, and the first match
        // is kept.
        for (Field field : LayoutNode.class.getDeclaredFields()) {
            if (field.getType().equals(nodeClazz)) {
                nodesField = field;
                // Needed because the field is not public; without it, get throws
                // IllegalAccessException.
                nodesField.setAccessible(true);
                break;
            }
        }
        // Takes the first public method of the semantics node type whose only parameter is the
        // property receiver; when there is none, next throws NoSuchElementException and
        // construction fails.
        applySemantics = (Method) ReflectionUtils.getInstance().getMethodsByParamsFromObject(
                PluginClassFinder.findSemanticsNodeClass(), PluginClassFinder.findPropertyReceiverClass()).iterator().next();
    }

    @Override
    public SemanticsConfiguration extractConfiguration(LayoutNode node) {
        // A fresh configuration per call, so the results of different nodes never mix.
        SemanticsConfiguration configuration = new SemanticsConfiguration();
        try {
            // Gives null when the chain holds no semantics node, so callers see the same null as
            // for a node with no semantics.
            return apply(((NodeChain) nodesField.get(node)).getHead$ui_release(), configuration) ? configuration : null;
        } catch (ReflectiveOperationException e) {
            logger.log('e', "Failed applying semantics nodes", e);
            return null;
        }
    }

    /**
     * Applies the semantics nodes from this node on, in chain order and into delegates. Returns
     * true when there was any.
     */
    public final boolean apply(Modifier.Node node, SemanticsConfiguration configuration) throws ReflectiveOperationException {
        boolean found = false;
        // Child links run from the head toward the tail, so nodes write in chain order and a later
        // node's value for a key replaces an earlier one.
        for (; node != null; node = node.getChild$ui_release()) {
            if (node instanceof SemanticsModifierNode) {
                applySemantics.invoke(node, configuration);
                found = true;
            }
            if (node instanceof DelegatingNode) {
                // Uses |= rather than || so the delegate walk runs even when a semantics node was
                // already found; a node that is both kinds is applied before its delegates.
                found |= apply(((DelegatingNode) node).getDelegate$ui_release(), configuration);
            }
        }
        return found;
    }
}
