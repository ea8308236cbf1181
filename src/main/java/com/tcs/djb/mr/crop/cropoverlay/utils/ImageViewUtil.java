package com.tcs.djb.mr.crop.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * The rectangle a bitmap takes when drawn centred in the view, shrunk (never enlarged) to fit.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        float scale = Math.min(1f, Math.min((float) view.getWidth() / bitmap.getWidth(),
                (float) view.getHeight() / bitmap.getHeight()));
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (view.getWidth() - w) / 2;
        int top = (view.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
