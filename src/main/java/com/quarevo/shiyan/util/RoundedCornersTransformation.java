/*
 * Draws the source through a clamped shader into a new ARGB bitmap of the same size. Only a
 * rounded rectangle inset by the margin on every side is filled, so the border and the cut corners
 * stay transparent. The key carries every setting, so Picasso's cache keeps differently rounded
 * copies of one image apart.
 */
package com.quarevo.shiyan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the chosen corners with the given radius, inside a margin
 * left transparent.
 */
public class RoundedCornersTransformation implements Transformation {

    public enum CornerType {
        ALL,
        TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float r = radius;
        // With TOP the bottom corners get radius 0 and stay square; for example, radius 8 gives
        // radii {8,8,8,8,0,0,0,0}.
        float b = cornerType == CornerType.ALL ? r : 0;
        // Top-left, top-right, bottom-right, bottom-left, each as an x and y radius.
        float[] radii = {r, r, r, r, b, b, b, b};
        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii,
                Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source, which
        // is not used again after this draw.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin
                + ", cornerType=" + cornerType + ")";
    }
}
