/*
 * Glide transformation that draws the loaded image into a bitmap of the same size with rounded
 * corners, then strokes a border inside its edge. outWidth and outHeight are ignored, so the
 * result has the source's size.
 */
package com.bridetia.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of the image (radius = border width) and strokes a border of the given width and colour
 * along the rounded edge; with Color.TRANSPARENT only the rounded corners show.
 */
public class BorderTransform extends BitmapTransformation {

    private final int borderWidth;
    private final int borderColor;

    public BorderTransform(Context context, int borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The pool may have no bitmap of this size, hence the fallback to a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, borderWidth, borderWidth, paint);

        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(borderColor);
        border.setAntiAlias(true);
        // A stroke is centred on its path, so the rect is inset by half the width to keep the
        // whole border inside the bitmap. With width 8 the path runs 4 px in and the stroke covers
        // 0 to 8. Its radius of 4 puts the outer edge on the image's 8 px corner.
        rect.inset(borderWidth / 2f, borderWidth / 2f);
        canvas.drawRoundRect(rect, borderWidth / 2f, borderWidth / 2f, border);
        return result;
    }

    @Override
    public String getId() {
        // The cache key changes with width or colour, so each border style gets its own cached
        // result.
        return getClass().getName() + borderWidth + "_" + borderColor;
    }
}
