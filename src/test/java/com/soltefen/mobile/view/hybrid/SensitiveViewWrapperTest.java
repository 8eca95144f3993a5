/*
 * Checks SensitiveViewWrapper.wrapView on views in a FrameLayout of a set-up activity. The main
 * looper is idled before each check, so any work wrapView posted there has run. One test wraps
 * views and draws the tree twice, counting draws with CountingView. The other passes views that
 * must be left alone.
 */
package com.soltefen.mobile.view.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.soltefen.mobile.event.process.handlers.CaptureCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitiveViewWrapperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void wrappedViewIsDrawnOnScreenButLeftOutOfCaptures() {
        CountingView view = new CountingView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 30);
        parent.addView(view, params);

        SensitiveViewWrapper.wrapView(view);
        shadowOf(Looper.getMainLooper()).idle();
        SensitiveViewWrapper wrapper = (SensitiveViewWrapper) parent.getChildAt(0);
        assertSame(view, wrapper.getChildAt(0));
        // The same params object, not a copy, moves to the wrapper.
        assertSame(params, wrapper.getLayoutParams());

        // Measuring and laying out gives the views real bounds before they are drawn.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        assertEquals(1, view.draws);
        // A CaptureCanvas draw of the same tree must leave the count at 1.
        parent.draw(new CaptureCanvas(bitmap));
        assertEquals(1, view.draws);

        View middle = new View(activity);
        parent.addView(middle, 0);
        parent.addView(new View(activity), 0);
        // The children are now a new view, middle, then the first wrapper, so middle sits at index
        // 1 and its wrapper must take that index.
        SensitiveViewWrapper.wrapView(middle);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(middle, ((SensitiveViewWrapper) parent.getChildAt(1)).getChildAt(0));
    }

    @Test
    public void leavesNullUnparentedWrapperAndWrappedViewsAsTheyAre() {
        View unparented = new View(activity);
        SensitiveViewWrapper wrapper = new SensitiveViewWrapper(activity);
        View wrapped = new View(activity);
        wrapper.addView(wrapped);
        parent.addView(wrapper);

        // Null, a view with no parent, a wrapper, and a view already inside one must all come
        // through unchanged.
        SensitiveViewWrapper.wrapView(null);
        SensitiveViewWrapper.wrapView(unparented);
        SensitiveViewWrapper.wrapView(wrapper);
        SensitiveViewWrapper.wrapView(wrapped);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(unparented.getParent());
        // Still one child: the wrapper was neither wrapped nor replaced.
        assertEquals(1, parent.getChildCount());
        assertSame(parent, wrapper.getParent());
        assertSame(wrapper, wrapped.getParent());
    }

    static class CountingView extends View {
        int draws;

        CountingView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each onDraw call is counted, which shows which canvases drew the view.
            draws++;
        }
    }
}
