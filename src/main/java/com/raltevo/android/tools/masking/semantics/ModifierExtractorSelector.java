package com.raltevo.android.tools.masking.semantics;

import androidx.compose.ui.node.LayoutNode;

import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;
import com.soltefen.mobile.utils.ReflectionUtils;
import com.raltevo.android.tools.masking.semantics.modifiers.SemanticsModifier;
import com.raltevo.android.tools.masking.semantics.modifiers.info.InfoSemanticsModifier;
import com.raltevo.android.tools.masking.semantics.modifiers.nodes.NodeSemanticsModifier;
import com.raltevo.android.tools.plugin.utils.PluginClassFinder;

import java.lang.reflect.Field;
import java.util.Collection;

/*
 This class selects the semantics Extractor used for fetching the data.
 It is responsible for detecting the compatibility of the current used plugin classes; if it is incompatible,
 it reverts to the default Extractor.
 */

public class ModifierExtractorSelector {

    public static final Logger logger = LogFactory.getLogger(ModifierExtractorSelector.class);

    public final SemanticsModifier defaultExtractor;
    public SemanticsModifier nodeExtractor;
    public Boolean compatible = null;

    public ModifierExtractorSelector() {
        this.defaultExtractor = new InfoSemanticsModifier();
    }

    /**
     * This will select a Semantics Extractor used for fetching semantics Map.
     *
     * @param withNodeExtractor boolean that represents whether to select the node extractor or not.
     *                          If this is false, the default extractor will be used.
     * @return an Extractor class
     */
    public SemanticsModifier selectExtractor(boolean withNodeExtractor){
        // The compatibility check comes first, so the node extractor is never returned when
        // validation failed, whatever the argument. The first call may run the reflection check.
        if(!isCompatible()){
            logger.log('i',"Current plugin version is incompatible, reverting to default Extractor");
            return defaultExtractor;
        }
        if(withNodeExtractor){
            return getNodeExtractor();
        } else {
            return defaultExtractor;
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public final SemanticsModifier getNodeExtractor(){
        if(nodeExtractor instanceof NodeSemanticsModifier){
            return nodeExtractor;
        }
        this.nodeExtractor = new NodeSemanticsModifier();
        return nodeExtractor;
    }

    /**
     * Sets the compatibility flag; when it is null, compatibility is detected from the plugin classes.
     *
     * @param isCompatible flag for indicating compatibility of this Android library with the current plugin
     */
    public void setCompatible(Boolean isCompatible) {
        // An explicit value overrides detection. Null runs detection right away.
        if (isCompatible != null) {
            this.compatible = isCompatible;
        } else {
            compatible = checkCompatibility();
        }
    }

    /**
     * Stops at the first missing piece and logs which one it was. Returns true only when the node,
     * semantics node, property receiver and delegating classes are all found, the semantics node
     * has methods taking the receiver, and LayoutNode declares a field of the node class type.
     */
    public final boolean checkCompatibility() {
        // Validating Node object
        Class<?> nodeClazz = PluginClassFinder.findNodeClass();
        if(nodeClazz == null){
            logger.log('e',"Failed Fetching Node Object!");
            return false;
        }
        // Validating that the SemanticsNode objects exist
        Class<?> sNodeClazz = PluginClassFinder.findSemanticsNodeClass();
        if(sNodeClazz == null){
            logger.log('e',"Failed Fetching S-Node Object!");
            return false;
        }
        // Validating the PropertyReceiver / Consumer object existence
        Class<?> propertyReceiverClazz = PluginClassFinder.findPropertyReceiverClass();
        if(propertyReceiverClazz == null){
            logger.log('e',"Failed Fetching S-Property-Receiver Object!");
            return false;
        }
        // Validating that the S-Node has methods taking the property receiver
        Collection<Object> receiverMethods = ReflectionUtils.getInstance().getMethodsByParamsFromObject(sNodeClazz,propertyReceiverClazz);
        if(receiverMethods == null || receiverMethods.isEmpty()) {
            logger.log('e',"No S-Node required functionality found");
            return false;
        }
        Class<?> delegatingClazz = PluginClassFinder.findDelegatingClass();
        if (delegatingClazz == null) {
            logger.log('e',"Failed Fetching Delegating Object!");
            return false;
        }
        boolean nodeExists = false;
        // Only fields declared directly on LayoutNode are checked, not inherited ones.
        for(Field field : LayoutNode.class.getDeclaredFields()){
            if(field.getType().equals(nodeClazz)){
                nodeExists = true;
                break;
            }
        }
        if(!nodeExists){
            logger.log('e',"Failed detecting nodes Field in L-Node class!");
            return false;
        }
        return true;
    }

    public boolean isCompatible(){
        // compatibility is detected lazily when it was never set
        if(compatible == null){
            logger.log('e',"something went wrong, isCompatible is NULL. fetching compatibility using alternative");
            compatible = checkCompatibility();
        }
        return compatible;
    }
}
