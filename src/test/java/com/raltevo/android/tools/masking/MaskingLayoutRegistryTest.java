/*
 * Checks that MaskingLayoutRegistry stores rectangles under integer keys and shifts them onto the
 * screen when needed. A view whose context is the activity keeps its rect unchanged. A view made
 * with the application context has the view's on-screen location added to its rect. Null views or
 * rects are ignored, and an unknown key leaves the map as it was. getRectMap returns null rather
 * than an empty map when nothing is stored.
 */
package com.raltevo.android.tools.masking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class MaskingLayoutRegistryTest {

    final MaskingLayoutRegistry registry = new MaskingLayoutRegistry();
    final Rect rect = new Rect(10, 20, 60, 80);
    /**
     * JUnit builds a new instance per test, so each test gets its own activity and an empty
     * registry.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A view made with the context, laid out at (100, 200) in the activity's content. */
    View attached(Context context) {
        View view = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        params.setMargins(100, 200, 0, 0);
        activity.setContentView(view, params);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void keepsActivityRectsByKey() {
        registry.updateLayoutInfo(1, attached(activity), rect);
        assertEquals(Map.of(1, rect), registry.getRectMap());

        registry.removeLayoutInfo(1);
        // Removing the last key gives null, not an empty map.
        assertNull(registry.getRectMap());
    }

    @Test
    public void movesDialogRectsToScreen() {
        // The application context, not the activity, takes the path the test name calls dialog.
        View view = attached(RuntimeEnvironment.getApplication());
        int[] at = new int[2];
        view.getLocationOnScreen(at);

        registry.updateLayoutInfo(1, view, rect);

        // With the rect (10, 20, 60, 80), a location of (100, 200) would give the expected (110,
        // 220, 160, 280).
        assertEquals(Map.of(1, new Rect(at[0] + 10, at[1] + 20, at[0] + 60, at[1] + 80)), registry.getRectMap());
    }

    @Test
    public void ignoresNullArgumentsAndUnknownKeys() {
        View view = new View(activity);
        // Either null argument stores nothing, so the map is still null.
        registry.updateLayoutInfo(1, null, rect);
        registry.updateLayoutInfo(1, view, null);
        assertNull(registry.getRectMap());

        registry.updateLayoutInfo(1, view, rect);
        // Key 2 was never added; key 1 must survive.
        registry.removeLayoutInfo(2);
        assertEquals(Map.of(1, rect), registry.getRectMap());
    }
}
