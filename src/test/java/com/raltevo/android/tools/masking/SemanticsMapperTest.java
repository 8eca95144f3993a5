/*
 * Builds small Compose LayoutNode trees and checks the nested map that SemanticsMapper.extractView
 * makes from them with the offset (5, 7). Each placed node gives name, x, y, w, h, depth and
 * placed entries, plus any semantics it carries, and its placed children are listed under "z". The
 * helpers place every node as a 20x10 Box and attach semantics from key/value pairs. z and
 * semanticsOf then pick out a child and strip its layout entries. Two extractors exist: a
 * node-based one chosen by setCompatible, and a default one used when the mapper is disabled or
 * marked incompatible. The tests require both to agree.
 */
package com.raltevo.android.tools.masking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.DelegatingNode;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.ModifierNodeElement;
import androidx.compose.ui.semantics.AppendedSemanticsElement;
import androidx.compose.ui.semantics.CoreSemanticsModifierNode;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.AnnotatedString;

import com.raltevo.android.tools.plugin.utils.PluginView;
import com.raltevo.android.tools.utilities.MaskingFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class SemanticsMapperTest {

    enum Policy implements MeasurePolicy { Box, Text }

    static final SemanticsProperties P = SemanticsProperties.INSTANCE;
    static final Point OFFSET = new Point(5, 7);
    /**
     * Built fresh here, yet the mapper still reports it as "GlaMasker", so it is matched through
     * its name.
     */
    static final SemanticsPropertyKey<Boolean> MASKER = new SemanticsPropertyKey<>("GlaMasker");

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Function1<SemanticsPropertyReceiver, Unit> semantics(Object... keysAndValues) {
        return receiver -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                receiver.set((SemanticsPropertyKey) keysAndValues[i], keysAndValues[i + 1]);
            }
            return Unit.INSTANCE;
        };
    }

    /**
     * Appends after the existing children, so positions under "z" follow insertion order.
     */
    static LayoutNode add(LayoutNode parent, LayoutNode node) {
        parent.insertAt$ui_release(parent.getChildren$ui_release().size(), node);
        return node;
    }

    /** A placed 20x10 Box, with the given semantics when there are any. */
    static LayoutNode node(LayoutNode parent, float x, float y, Object... keysAndValues) {
        LayoutNode node = new LayoutNode();
        node.setMeasurePolicy(Policy.Box);
        node.place(x, y, 20, 10);
        if (keysAndValues.length > 0) {
            node.setModifier(new AppendedSemanticsElement(semantics(keysAndValues)));
        }
        return parent == null ? node : add(parent, node);
    }

    static PluginView view(LayoutNode root) {
        return () -> () -> root;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> z(Map<String, Object> map, int index) {
        return ((List<Map<String, Object>>) map.get("z")).get(index);
    }

    /** The child's map without its layout entries. */
    static Map<String, Object> semanticsOf(Map<String, Object> map, int index) {
        // Copied so the removal below leaves the mapped map under test untouched.
        Map<String, Object> child = new HashMap<>(z(map, index));
        child.keySet().removeAll(List.of("name", "x", "y", "w", "h", "depth", "placed"));
        return child;
    }

    /**
     * Each child's index is fixed by its order here, and putsSemantics checks them as 0 to 10.
     */
    static LayoutNode semanticsTree() {
        LayoutNode root = node(null, 0, 0);
        node(root, 0, 0, MASKER, true, P.getTestTag(), "t", P.getContentDescription(), List.of("d"));
        node(root, 0, 0, P.getTestTag(), "t", P.getContentDescription(), List.of("d"), MASKER, true);
        node(root, 0, 0, MASKER, false, P.getTestTag(), "t");
        // The flags (true, false, true) come back as isMasking, touchMode and omitAnalytics in
        // that order.
        node(root, 0, 0, new SemanticsPropertyKey<>("GlaMaskingFlags"), new MaskingFlags(true, false, true));
        node(root, 0, 0, P.getText(), List.of(new AnnotatedString("a"), new AnnotatedString("b")));
        node(root, 0, 0, P.getEditableText(), new AnnotatedString("e"));
        node(root, 0, 0, P.getVerticalScrollAxisRange(), new ScrollAxisRange(() -> 3f));
        node(root, 0, 0, P.getHorizontalScrollAxisRange(), new ScrollAxisRange(() -> 4f));
        node(root, 0, 0, P.getRole(), Role.Button);
        node(root, 0, 0, P.getRole(), Role.Image);
        // A null long-click action still counts: with IsDialog, the node maps to isGD, enabled and
        // "a" set to "Dialog".
        node(root, 0, 0, SemanticsActions.INSTANCE.getOnLongClick(), null, P.getIsDialog(), Unit.INSTANCE);
        return root;
    }

    /** A root whose test tag only the node extractor finds, behind a delegating node. */
    static LayoutNode delegatingRoot() {
        LayoutNode root = node(null, 0, 0);
        DelegatingNode delegating = new DelegatingNode() {};
        delegating.setDelegate$ui_release(new CoreSemanticsModifierNode(semantics(P.getTestTag(), "t")));
        root.setModifier(new ModifierNodeElement<DelegatingNode>() {
            @Override
            public DelegatingNode create() {
                return delegating;
            }
        });
        return root;
    }

    @Test
    public void extractsTree() {
        // Root (1, 2) plus offset (5, 7) maps to (6, 9). The child adds its (3, 4) to that: x = 5
        // + 1 + 3 = 9 and y = 7 + 2 + 4 = 13.
        LayoutNode root = node(null, 1, 2);
        node(root, 3, 4, P.getTestTag(), "title", P.getText(), List.of(new AnnotatedString("Hi")))
                .setMeasurePolicy(Policy.Text);

        Map<String, Object> map = new SemanticsMapper().extractView(OFFSET, view(root));

        assertEquals(Map.of("name", "Text", "x", 9f, "y", 13f, "w", 20f, "h", 10f, "depth", 1,
                "placed", true, "tag", "title", "isText", true, "text", "Hi"), z(map, 0));
        // A leaf has no "z" entry, so removing the root's list lets the root be compared on its
        // own.
        map.remove("z");
        assertEquals(Map.of("name", "Box", "x", 6f, "y", 9f, "w", 20f, "h", 10f, "depth", 0, "placed", true), map);
    }

    @Test
    public void dropsUnplacedSubtreesAndOffsetsEveryDepth() {
        LayoutNode root = node(null, 0, 0);
        // A LayoutNode never placed is left out, and its placed child is left out with it.
        LayoutNode unplaced = add(root, new LayoutNode());
        node(unplaced, 0, 0);
        // The child maps to 5 + 10 = 15 and 7 + 20 = 27. The grandchild at (1, 2) maps to 16 and
        // 29 at depth 2, and its unplaced sibling is dropped.
        LayoutNode child = node(root, 10, 20);
        add(child, new LayoutNode());
        node(child, 1, 2);

        Map<String, Object> map = new SemanticsMapper().extractView(OFFSET, view(root));

        assertEquals(1, ((List<?>) map.get("z")).size());
        Map<String, Object> placedChild = z(map, 0);
        assertEquals(List.of(15f, 27f, 1), List.of(placedChild.get("x"), placedChild.get("y"), placedChild.get("depth")));
        assertEquals(1, ((List<?>) placedChild.get("z")).size());
        Map<String, Object> grandchild = z(placedChild, 0);
        assertEquals(List.of(16f, 29f, 2), List.of(grandchild.get("x"), grandchild.get("y"), grandchild.get("depth")));
        assertNull(grandchild.get("z"));
    }

    @Test
    public void putsSemantics() {
        Map<String, Object> map = new SemanticsMapper().extractView(OFFSET, view(semanticsTree()));

        // MASKER true replaces the tag "t" with "MASK" whatever the key order. Only the child with
        // MASKER last (index 1) also reports the description as accLabel. MASKER false keeps "t",
        // and all three carry "a" as "GlaMasker".
        assertEquals(Map.of("a", "GlaMasker", "tag", "MASK"), semanticsOf(map, 0));
        assertEquals(Map.of("a", "GlaMasker", "tag", "MASK", "accLabel", "d"), semanticsOf(map, 1));
        assertEquals(Map.of("a", "GlaMasker", "tag", "t"), semanticsOf(map, 2));
        assertEquals(Map.of("isMasking", true, "touchMode", false, "omitAnalytics", true), semanticsOf(map, 3));
        // Text pieces "a" and "b" are joined with ", ".
        assertEquals(Map.of("isText", true, "text", "a, b"), semanticsOf(map, 4));
        assertEquals(Map.of("isET", true, "text", "e"), semanticsOf(map, 5));
        // The scroll range's value becomes offset, and isVerticalSV tells the vertical range (3f)
        // from the horizontal one (4f).
        assertEquals(Map.of("isSV", true, "isVerticalSV", true, "offset", 3f), semanticsOf(map, 6));
        assertEquals(Map.of("isSV", true, "isVerticalSV", false, "offset", 4f), semanticsOf(map, 7));
        assertEquals(Map.of("isGD", true, "enabled", true), semanticsOf(map, 8));
        assertEquals(Map.of("image", true), semanticsOf(map, 9));
        assertEquals(Map.of("isGD", true, "enabled", true, "a", "Dialog"), semanticsOf(map, 10));
    }

    @Test
    public void nodeAndDefaultExtractorsGiveSameMap() {
        LayoutNode root = semanticsTree();
        SemanticsMapper mapper = new SemanticsMapper();
        // true selects the node extractor. Disabling the mapper afterwards sends the second call
        // to the default extractor, whose map must be equal.
        mapper.setCompatible(true);
        Map<String, Object> byNodes = mapper.extractView(OFFSET, view(root));
        mapper.setEnabled(false);

        assertEquals(byNodes, mapper.extractView(OFFSET, view(root)));
        assertEquals("MASK", z(byNodes, 0).get("tag"));
    }

    @Test
    public void incompatibleFallsBackToDefault() {
        SemanticsMapper mapper = new SemanticsMapper();
        // false forces the default extractor, which cannot see the tag behind the delegating node.
        mapper.setCompatible(false);

        assertNull(mapper.extractView(OFFSET, view(delegatingRoot())).get("tag"));
    }

    @Test
    public void nullCompatibleDetectsNodeExtractor() {
        SemanticsMapper mapper = new SemanticsMapper();
        mapper.setCompatible(false);
        // null after false returns to detection, which picks the node extractor here, so the
        // hidden tag is found.
        mapper.setCompatible(null);

        assertEquals("t", mapper.extractView(OFFSET, view(delegatingRoot())).get("tag"));
    }

    @Test
    public void missingViewOrOwnerGivesNull() {
        SemanticsMapper mapper = new SemanticsMapper();

        // A null view or a view yielding null maps to null. A bare unplaced root instead gives an
        // empty map.
        assertNull(mapper.extractView(OFFSET, null));
        assertNull(mapper.extractView(OFFSET, () -> null));
        assertEquals(Map.of(), mapper.extractView(OFFSET, view(new LayoutNode())));
    }
}
