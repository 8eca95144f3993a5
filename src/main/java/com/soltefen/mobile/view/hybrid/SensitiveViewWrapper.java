/*
 * Hides chosen views from screen captures by placing each one inside a FrameLayout wrapper that
 * draws no children on a CaptureCanvas. wrapView inserts the wrapper on the main thread at the
 * view's former position in its parent, and ordinary drawing is left unchanged.
 */
package com.soltefen.mobile.view.hybrid;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.soltefen.mobile.Glassbox;
import com.soltefen.mobile.event.process.handlers.CaptureCanvas;
import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;

public class SensitiveViewWrapper extends FrameLayout {

    public static final Logger logger = LogFactory.getLogger(Glassbox.class);

    public SensitiveViewWrapper(Context context) {
        super(context);
    }

    public SensitiveViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensitiveViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensitiveViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static void wrapView(View view) {
        try{

            // Nothing happens for a null view, a wrapper itself, a view with no parent, or a view
            // that is already wrapped.
            if (view == null || view instanceof SensitiveViewWrapper || view.getParent() == null || view.getParent() instanceof SensitiveViewWrapper){
                return;
            }

            // The re-parenting is posted to the main looper so the hierarchy is changed on the UI
            // thread. The parent is read again inside the task because it may have changed before
            // the task runs.
            new Handler(Looper.getMainLooper()).post(()->{
                try {

                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {

                        // Skip if already wrapped
                        if (parent instanceof SensitiveViewWrapper) return;

                        ViewGroup parentGroup = (ViewGroup) parent;
                        // The index is read before the view is removed, so re-adding the wrapper
                        // at that index restores the view's place among its siblings; for example,
                        // a third child stays third.
                        int index = parentGroup.indexOfChild(view);
                        parentGroup.removeView(view);

                        // Create the wrapper and add the original view
                        SensitiveViewWrapper viewWrapper = new SensitiveViewWrapper(view.getContext());
                        // The wrapper takes over the view's layout params so that it fills the
                        // same slot in the parent.
                        viewWrapper.setLayoutParams(view.getLayoutParams());
                        viewWrapper.addView(view);

                        // Add the wrapped view back into its original parent, at the view's index
                        parentGroup.addView(viewWrapper, index);
                    }

                } catch (Exception exception){
                    logger.log('e',"Failed wrapView view doesn't have parent",exception);
                }
            });
        }catch (Exception e){
            logger.log('e',"Failed wrapView view doesn't have parent or SDK not initialized",e);
        }

    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // On a capture canvas the child is skipped and true is returned, so the wrapper's area
        // stays undrawn in the capture. Any other canvas draws the child normally.
        if (canvas instanceof CaptureCanvas){
            return true;
        }
        return super.drawChild(canvas,child,drawingTime);
    }
}
