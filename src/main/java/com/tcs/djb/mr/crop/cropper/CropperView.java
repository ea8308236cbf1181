/*
 * An ImageView whose zooming and panning are handled by a CropperViewAttacher, created in the
 * constructor. The scale setters and the listener setter forward to it, and every new drawable
 * makes the attacher fit the image to the view again.
 */
package com.tcs.djb.mr.crop.cropper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that zooms (pinch, double tap) and pans its image; see CropperViewAttacher.
 */
public class CropperView extends ImageView {

    /**
     * Set in the two-argument constructor; it is still null while the ImageView super constructor
     * runs.
     */
    private CropperViewAttacher attacher;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new CropperViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * Only changes the limit; the current scale is not clamped until the next scale gesture or
     * setScale call.
     */
    public void setMaximumScale(float scale) {
        attacher.setMaximumScale(scale);
    }

    public void setMediumScale(float scale) {
        attacher.setMediumScale(scale);
    }

    public void setMinimumScale(float scale) {
        attacher.setMinimumScale(scale);
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void addListener(CropperViewAttacher.IGetImageBounds listener) {
        attacher.setImageBoundsListener(listener);
    }
}
