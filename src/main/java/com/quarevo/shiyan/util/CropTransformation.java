/*
 * transform first works out the target size, from the fixed sides or from the ratio, then scales
 * the source to cover it, shifts it by the gravities and draws it into a new bitmap; key() names
 * each setup for Picasso's cache.
 */
package com.quarevo.shiyan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales the image until it covers the target size, then crops it
 * there, placing the image by the given gravity. The target is either a size in pixels or the
 * largest area of an aspect ratio (width / height) that fits the image.
 */
public class CropTransformation implements Transformation {

    public enum GravityHorizontal {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum GravityVertical {
        TOP,
        CENTER,
        BOTTOM
    }

    private final int width;
    private final int height;
    /**
     * Above 0 selects ratio mode and the fixed sizes are ignored; 0 selects size mode.
     */
    private final float aspectRatio;
    private final GravityHorizontal gravityHorizontal;
    private final GravityVertical gravityVertical;

    /**
     * Centre crop to width × height; a size of 0 follows the image's own proportions.
     */
    public CropTransformation(int width, int height) {
        this.width = width;
        this.height = height;
        this.aspectRatio = 0;
        this.gravityHorizontal = GravityHorizontal.CENTER;
        this.gravityVertical = GravityVertical.CENTER;
    }

    public CropTransformation(float aspectRatio, GravityHorizontal gravityHorizontal,
                              GravityVertical gravityVertical) {
        this.width = 0;
        this.height = 0;
        this.aspectRatio = aspectRatio;
        this.gravityHorizontal = gravityHorizontal;
        this.gravityVertical = gravityVertical;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int targetWidth = width;
        int targetHeight = height;
        if (aspectRatio > 0) {
            // Image wider than the ratio keeps full height and narrows the width, e.g. 1000×500 at
            // ratio 1 gives 500×500; otherwise full width is kept, e.g. 400×800 gives 400×400.
            if ((float) sourceWidth / sourceHeight > aspectRatio) {
                targetHeight = sourceHeight;
                targetWidth = Math.round(sourceHeight * aspectRatio);
            } else {
                targetWidth = sourceWidth;
                targetHeight = Math.round(sourceWidth / aspectRatio);
            }
        } else if (targetWidth <= 0 && targetHeight <= 0) {
            // Nothing to crop to; returning the same bitmap without recycling it is what Picasso
            // expects in this case.
            return source;
        } else if (targetWidth <= 0) {
            // The missing side follows the source proportions, e.g. 800×600 with height 300 gives
            // width 400.
            targetWidth = Math.round((float) sourceWidth * targetHeight / sourceHeight);
        } else if (targetHeight <= 0) {
            targetHeight = Math.round((float) sourceHeight * targetWidth / sourceWidth);
        }
        // createBitmap rejects a side of 0, which rounding can produce for tiny images or extreme
        // ratios.
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);

        // The larger factor makes the image cover both sides: 800×600 into 300×300 takes 0.5,
        // scaling to 400×300, and centre gravity sets left to -50 so 50 px are cut on each side.
        float scale = Math.max((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = offset(gravityHorizontal == GravityHorizontal.LEFT,
                gravityHorizontal == GravityHorizontal.RIGHT, targetWidth, scaledWidth);
        float top = offset(gravityVertical == GravityVertical.TOP,
                gravityVertical == GravityVertical.BOTTOM, targetHeight, scaledHeight);
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    private static float offset(boolean start, boolean end, int target, float scaled) {
        if (start) {
            return 0;
        }
        if (end) {
            return target - scaled;
        }
        return (target - scaled) / 2;
    }

    /**
     * Picasso caches results by this key, so it includes every parameter that changes the output.
     */
    @Override
    public String key() {
        return "CropTransformation(width=" + width + ", height=" + height + ", aspectRatio="
                + aspectRatio + ", gravityHorizontal=" + gravityHorizontal
                + ", gravityVertical=" + gravityVertical + ")";
    }
}
