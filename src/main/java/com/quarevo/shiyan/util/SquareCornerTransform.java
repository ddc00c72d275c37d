/*
 * Crops the centre square of the source and rounds its corners in one draw. A clamped shader,
 * shifted by the crop offset, paints a rounded rectangle covering the whole square result.
 * CircleTransform passes a ratio of 0.5, which makes the square a circle.
 */
package com.quarevo.shiyan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: centre square crop with rounded corners whose radius is ratio × side.
 */
public class SquareCornerTransform implements Transformation {

    private final float ratio;

    public SquareCornerTransform(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offset of the centred square; for example, a 300×200 source gives size 200, x 50 and y
        // 0, so the shader moves left by 50.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Radius scales with the cropped side, not the source, so 0.1 on a 200 px square gives 20
        // px corners.
        float radius = ratio * size;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "SquareCornerTransform(ratio=" + ratio + ")";
    }
}
