/*
 * Draws a dimmed frame around a square crop window with a white outline, and publishes that
 * window's edges through the shared Edge enum. onSizeChanged works out the square from the view's
 * size and stores it in the four Edge constants; onDraw reads them back, so whatever the constants
 * hold is what gets drawn. Because Edge is static, every instance of this view writes the same
 * four coordinates, and the instance sized last sets them.
 */
package com.tcs.djb.mr.crop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tcs.djb.mr.crop.cropoverlay.edge.Edge;

/**
 * Shades everything outside the crop window and outlines the window. The window is a square in the
 * middle of the view, MARGIN_DP inside its shorter side; its edges are published through Edge.
 */
public class CropOverlayView extends View {

    /**
     * The margin is in density-independent pixels; onSizeChanged multiplies it by the display
     * density to get pixels.
     */
    public static final int MARGIN_DP = 24;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 160 out of 255 darkens the area outside the window but leaves it visible.
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, with w=1080, h=1920 and density 3: side = 1080 - 2*24*3 = 936, so LEFT=72,
        // TOP=492, RIGHT=1008 and BOTTOM=1428.
        float side = Math.min(w, h) - 2 * MARGIN_DP * getResources().getDisplayMetrics().density;
        Edge.LEFT.setCoordinate((w - side) / 2);
        Edge.TOP.setCoordinate((h - side) / 2);
        Edge.RIGHT.setCoordinate((w + side) / 2);
        Edge.BOTTOM.setCoordinate((h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        // The top and bottom strips span the full width, while the side strips only cover t to b,
        // so no corner is shaded twice and made darker.
        canvas.drawRect(0, 0, getWidth(), t, shadePaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, t, l, b, shadePaint);
        canvas.drawRect(r, t, getWidth(), b, shadePaint);
        // The outline is drawn last so it sits on top of the shaded strips' inner edges.
        canvas.drawRect(l, t, r, b, borderPaint);
    }
}
