/*
 * Turns a Compose layout tree into nested maps of strings to values that describe each placed
 * node's bounds, depth and selected semantics. extractView takes the owner from a PluginView, uses
 * ModifierExtractorSelector to pick a semantics extractor based on the enabled flag, and hands the
 * root node to extractNode. extractNode records the geometry, asks the extractor for the node's
 * semantics configuration, lets putSemantics translate recognised properties into short keys, and
 * then recurses into the children. The is-predicates each classify a single semantics key or entry
 * for putSemantics. setCompatible and setEnabled change which extractor later calls receive.
 */
package com.raltevo.android.tools.masking;

import android.graphics.Point;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.Owner;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;
import com.raltevo.android.tools.masking.semantics.ModifierExtractorSelector;
import com.raltevo.android.tools.masking.semantics.modifiers.SemanticsModifier;
import com.raltevo.android.tools.plugin.utils.PluginView;
import com.raltevo.android.tools.utilities.MaskingFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SemanticsMapper {

    public static final Logger logger = LogFactory.getLogger(SemanticsMapper.class);

    /**
     * These two keys are matched by their name string rather than by key identity, so any
     * semantics key carrying this name is recognised.
     */
    public static final String MASKER_NAME = "GlaMasker";
    public static final String MASKING_FLAGS_NAME = "GlaMaskingFlags";
    public static final String NAME_KEY = "name";
    public static final String DEPTH_KEY = "depth";
    public static final String PLACED_KEY = "placed";
    public static final String DIALOG_TYPE = "Dialog";
    /**
     * These are the results of scrollAxis: one axis constant for each of the two scroll ranges,
     * and NOT_FOUND for any other key.
     */
    public static final int NOT_FOUND = -1;
    public static final int VERTICAL_AXIS = 0;
    public static final int HORIZONTAL_AXIS = 1;

    public final ModifierExtractorSelector semanticsSelector;
    /**
     * Starts as true. When it is true and the plugin classes are judged compatible, extractView
     * uses the node extractor; otherwise it uses the default one.
     */
    public boolean enabled;

    public SemanticsMapper() {
        enabled = true;
        this.semanticsSelector = new ModifierExtractorSelector();
    }

    public static boolean isTestTag(SemanticsPropertyKey<?> key){
        return key.equals(SemanticsProperties.INSTANCE.getTestTag());
    }

    public static boolean isContentDescription(SemanticsPropertyKey<?> key){
        return key.equals(SemanticsProperties.INSTANCE.getContentDescription());
    }

    /**
     * A list yields its first element cast to String, or null when the list is empty. Any other
     * value yields its toString, so a plain string comes back unchanged.
     */
    public final String asString(Object value) {
        if (value instanceof List<?>) {
            List<?> list = (List<?>) value;
            if (list.isEmpty()) {
                return null;
            }
            return (String) list.get(0);
        } else {
            return value.toString();
        }
    }

    public final boolean isDialog(SemanticsPropertyKey<?> key) {
        return key.equals(SemanticsProperties.INSTANCE.getIsDialog());
    }

    public final boolean isTagOrDescription(SemanticsPropertyKey<?> key) {
        SemanticsProperties props = SemanticsProperties.INSTANCE;
        return key.equals(props.getTestTag()) || key.equals(props.getContentDescription());
    }

    public final boolean isClickableEntry(Map.Entry<SemanticsPropertyKey<?>, Object> entry) {
        SemanticsPropertyKey<?> key = entry.getKey();
        SemanticsActions actions = SemanticsActions.INSTANCE;
        return key.equals(actions.getOnClick()) ||
                key.equals(actions.getOnLongClick()) ||
                (key.equals(SemanticsProperties.INSTANCE.getRole()) && "button".equalsIgnoreCase(entry.getValue().toString()));
    }

    public final boolean isImageEntry(Map.Entry<SemanticsPropertyKey<?>, Object> entry) {
        return entry.getKey().equals(SemanticsProperties.INSTANCE.getRole()) && "image".equalsIgnoreCase(entry.getValue().toString());
    }

    public final boolean isMaskerKey(SemanticsPropertyKey<?> key){
        return key.getName().equals(MASKER_NAME);
    }

    public final int scrollAxis(SemanticsPropertyKey<?> key) {
        if (key.equals(SemanticsProperties.INSTANCE.getVerticalScrollAxisRange())) {
            return VERTICAL_AXIS;
        } else if (key.equals(SemanticsProperties.INSTANCE.getHorizontalScrollAxisRange())) {
            return HORIZONTAL_AXIS;
        } else {
            return NOT_FOUND;
        }
    }

    public final boolean isEditableText(SemanticsPropertyKey<?> key) {
        return key.equals(SemanticsProperties.INSTANCE.getEditableText());
    }

    public final boolean isText(SemanticsPropertyKey<?> key) {
        return key.equals(SemanticsProperties.INSTANCE.getText());
    }

    /**
     * Both the name match and a MaskingFlags value are required. A key with the same name but
     * another value type falls through to the later checks in putSemantics.
     */
    public final boolean isMaskingFlags(SemanticsPropertyKey<?> key , Map.Entry<SemanticsPropertyKey<?>,Object> entry){
        return key.getName().equals(MASKING_FLAGS_NAME) && entry.getValue() instanceof MaskingFlags;
    }

    /**
     * For a placed node, fills params and returns it. For an unplaced node, returns null so that
     * the caller drops it along with its whole subtree.
     */
    public final Map<String, Object> extractNode(Point offsetFromRoot, LayoutNode node , SemanticsModifier semanticsExtractor , HashMap<String, Object> params) {
        if (node.isPlaced()) {
            // The text form of the measure policy serves as the node's name.
            String componentName = node.getMeasurePolicy().toString();
            Rect boundsInWindow = LayoutCoordinatesKt.boundsInWindow(node.getCoordinates());
            params.put(NAME_KEY, componentName);
            params.put("w", boundsInWindow.getWidth());
            params.put("h", boundsInWindow.getHeight());
            // Window bounds are shifted by offsetFromRoot. For example, a left edge of 10 with an
            // offset x of 5 is stored as x 15.
            params.put("x", boundsInWindow.getLeft() + offsetFromRoot.x);
            params.put("y", boundsInWindow.getTop() + offsetFromRoot.y);
            params.put(DEPTH_KEY, node.getDepth$ui_release());
            params.put(PLACED_KEY, node.isPlaced());
            SemanticsConfiguration semanticsConfiguration = semanticsExtractor.extractConfiguration(node);
            if (semanticsConfiguration != null){
                putSemantics(semanticsConfiguration,semanticsExtractor,params);
            }
            // Children are stored under z only when the node has any. Each child gets a fresh map,
            // and unplaced children are left out, so z can still end up as an empty list.
            if (!node.getChildren$ui_release().isEmpty()) {
                ArrayList<Map<String, Object>> childMaps = new ArrayList<>();
                for (LayoutNode child : node.getChildren$ui_release()) {
                    Map<String, Object> childMap = extractNode(offsetFromRoot, child, semanticsExtractor , new HashMap<>());
                    if (childMap != null) {
                        childMaps.add(childMap);
                    }
                }
                params.put("z", childMaps);
            }
            return params;
        }
        return null;
    }

    /**
     * Logs and returns null when the view or its owner is missing. Otherwise returns the root's
     * map, which stays empty if the root is not placed, and logs the extraction time in
     * milliseconds.
     */
    public HashMap<String, Object> extractView(Point offsetFromRoot, PluginView androidExternalPluginView) {
        if (androidExternalPluginView == null || androidExternalPluginView.getOwner() == null) {
            logger.log('e', "Error androidExternalPluginView was NOT retrieved");
            return null;
        }
        Owner owner = androidExternalPluginView.getOwner();
        HashMap<String, Object> result = new HashMap<>();
        long start = System.currentTimeMillis();
        // The selector returns the default extractor whenever the compatibility check fails,
        // whatever the value of enabled.
        extractNode(offsetFromRoot, owner.getRoot(),semanticsSelector.selectExtractor(enabled), result);
        long end = System.currentTimeMillis();
        logger.log('d', "Map fetchTime: %s ms", (end - start));
        return result;
    }

    /**
     * Reads all the available semantics in the configuration
     * and puts the relevant ones into the params map.
     *
     * @param configuration the semantics configuration to be mapped.
     */
    public final void putSemantics(SemanticsConfiguration configuration, SemanticsModifier semanticsExtractor , Map<String,Object> params) {
        // Each entry goes to the first branch it matches, so the order of the tests decides the
        // outcome; for example, a dialog key is never treated as a masker key. Later entries can
        // overwrite keys set by earlier ones, such as a, tag or text.
        for (Map.Entry<SemanticsPropertyKey<?>,Object> entry : configuration) {
            SemanticsPropertyKey<?> key = entry.getKey();
            if (isDialog(key)) {
                params.put("a", DIALOG_TYPE);
            } else if (isMaskerKey(key)) {
                params.put("a", key.getName());
                // A value whose text parses as true gives MASK. Anything else, including false or
                // any other string, gives UNMASK.
                params.put("tag", Boolean.parseBoolean(entry.getValue().toString()) ? "MASK" : "UNMASK");
            } else if (isMaskingFlags(key, entry)) {
                    MaskingFlags flags = (MaskingFlags) entry.getValue();
                    params.put("isMasking", flags.isMasking);
                    params.put("touchMode", flags.touchMode);
                    params.put("omitAnalytics", flags.omitAnalytics);
            } else if (isImageEntry(entry)){
                params.put("image", true);
            } else if (isText(key)) {
                params.put("isText", true);
                // Plain text goes through the extractor, while editable text below is stored using
                // toString.
                params.put("text", semanticsExtractor.extractText(entry.getValue()));
            } else if (isEditableText(key)) {
                params.put("isET", true);
                params.put("text", entry.getValue().toString());
            } else {
                // Scroll ranges are checked only after every direct key test above has failed.
                int axis = scrollAxis(key);
                if (axis != NOT_FOUND) {
                    params.put("isSV", true);
                    params.put("isVerticalSV", axis == VERTICAL_AXIS);
                    params.put("offset", semanticsExtractor.extractOffset(entry.getValue()));
                } else if (isTagOrDescription(key)) {
                    // Once an earlier masker entry has set tag to MASK, test tags and content
                    // descriptions are skipped so they cannot overwrite it. A later masker entry
                    // can still replace the tag.
                    if("MASK".equalsIgnoreCase((String)params.get("tag"))) {
                        continue;
                    }
                    String value = asString(entry.getValue());
                    // A key here is either the test tag or the content description, so exactly one
                    // of the two puts runs.
                    if(isTestTag(key)){
                        params.put("tag", value);
                    }
                    if(isContentDescription(key)){
                        params.put("accLabel",value);
                    }
                } else if (isClickableEntry(entry)) {
                    // Clickable nodes always get enabled set to true.
                    params.put("isGD", true);
                    params.put("enabled", true);
                }
            }
        }
    }

    /**
     * A null argument makes the selector run its class checks immediately. True or false is stored
     * exactly as given.
     */
    public void setCompatible(Boolean isCompatible){
        semanticsSelector.setCompatible(isCompatible);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
