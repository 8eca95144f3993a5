/*
 * A plain Canvas over the given bitmap whose type alone lets drawing code tell a capture apart
 * from normal drawing.
 */
package com.soltefen.mobile.event.process.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The Canvas that a capture draws into. Views that must stay out of captures skip drawing on it.
 */
public class CaptureCanvas extends Canvas {

    public CaptureCanvas(Bitmap bitmap) {
        super(bitmap);
    }
}
