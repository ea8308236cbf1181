/*
 * Turns touch gestures on an ImageView into its image matrix, built as a fit-to-view base matrix
 * times a user matrix that pinch, drag and double tap change. Every change ends in apply, which
 * multiplies the two matrices and shifts the user matrix so the image either covers or is centred
 * in the bounds from IGetImageBounds (or the whole view). It then sets the result on the view.
 * update rebuilds the base matrix when the drawable or the view's size changes. getScale reads
 * only the user matrix, so a scale of 1 means the image is just fitted.
 */
package com.tcs.djb.mr.crop.cropper;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView. Scale 1 is the image fitted into the view; pinching and double
 * taps change it between the minimum and maximum scale. The image is kept over the bounds the
 * listener gives (the crop window), or over the view when there is none.
 */
public class CropperViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * The bounds are in view coordinates; a null or empty Rect makes apply use the whole view
     * instead.
     */
    public interface IGetImageBounds {
        Rect getImageBounds();
    }

    private final ImageView imageView;
    /**
     * baseMatrix fits the drawable into the view, suppMatrix holds the zoom and pan, and
     * drawMatrix is their product, set on the view.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * getScale reuses this array instead of allocating one on each call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * A double tap toggles between mediumScale and minScale; scaleTo clamps every scale to the
     * range from minScale to maxScale.
     */
    private float minScale = 1f, mediumScale = 2f, maxScale = 3f;
    private IGetImageBounds imageBounds;

    public CropperViewAttacher(ImageView view) {
        imageView = view;
        // ImageView only applies setImageMatrix when the scale type is MATRIX.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        // This replaces any touch listener set on the view earlier.
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The current scale times this frame's factor gives the target scale, which
                // scaleTo then clamps.
                scaleTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances run from the newer event back to the older one, so negating them
                // makes the image follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below the medium scale, a double tap zooms to it; otherwise it zooms back to the
                // minimum. For example, 1 goes to 2, and 2.5 goes to 1.
                scaleTo(getScale() < mediumScale ? mediumScale : minScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        imageBounds = listener;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // MSCALE_X stands for the whole scale because suppMatrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /** Scales about the middle of the view. */
    public void setScale(float scale) {
        scaleTo(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    }

    private void scaleTo(float scale, float focusX, float focusY) {
        // Dividing the clamped target by the current scale gives the relative factor postScale
        // needs. For example, at scale 2 a request for 5 with a maximum of 3 gives a factor of
        // 1.5.
        float factor = Math.max(minScale, Math.min(maxScale, scale)) / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /** Fits the image into the view again, keeping the scale, centred. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int w = imageView.getWidth(), h = imageView.getHeight();
        // Before layout the view's size is 0; onLayoutChange calls update again once the size is
        // known.
        if (d == null || w == 0 || h == 0) {
            return;
        }
        // CENTER keeps the aspect ratio, centres the image and may enlarge a small one, unlike
        // ImageViewUtil.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        float scale = getScale();
        // This drops any pan but keeps the zoom, taken about the middle of the view.
        suppMatrix.setScale(scale, scale, w / 2f, h / 2f);
        apply();
    }

    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        // The first product only finds where the image lands right now.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(image);
        Rect bounds = imageBounds == null ? null : imageBounds.getImageBounds();
        if (bounds == null || bounds.isEmpty()) {
            bounds = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
        }
        // The correction goes into suppMatrix, so the next gesture starts from the corrected
        // position.
        suppMatrix.postTranslate(shift(image.left, image.right, bounds.left, bounds.right),
                shift(image.top, image.bottom, bounds.top, bounds.bottom));
        // The product is computed again because suppMatrix has just changed.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** The move that keeps [start, end] over [min, max], or centres it there when it is shorter. */
    private static float shift(float start, float end, float min, float max) {
        // With bounds [72,1008]: image [100,900] is shorter, so it moves by (72+1008-100-900)/2 =
        // 40 to become centred. Image [100,1200] moves by -28 so its start meets 72. Image
        // [-300,900] moves by 108 so its end meets 1008.
        if (end - start <= max - min) {
            return (min + max - start - end) / 2;
        }
        if (start > min) {
            return min - start;
        }
        return end < max ? max - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event; returning true keeps the whole gesture coming to this
        // listener.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in size refits the image; a move without a resize does not.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
