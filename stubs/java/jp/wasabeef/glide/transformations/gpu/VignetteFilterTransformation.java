// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.wasabeef.glide.transformations.BaseTransformation;

/**
 * Shades towards the colour (channels 0..1) with the distance from the centre (0..1 of width and height): untouched
 * up to start, all colour from end, smooth between.
 */
public class VignetteFilterTransformation extends BaseTransformation {
    private final float cx, cy, start, end;
    private final float[] color;

    public VignetteFilterTransformation(Context context, PointF center, float[] color, float start, float end) {
        super(context, center.x, center.y, color, start, end);
        this.cx = center.x;
        this.cy = center.y;
        this.color = color.clone();
        this.start = start;
        this.end = end;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        final int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x + 0.5f) / w - cx, dy = (y + 0.5f) / h - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                float t = Math.max(0, Math.min(1, (d - start) / Math.max(end - start, 1e-6f)));
                float p = t * t * (3 - 2 * t), q = 1 - p;
                int c = px[y * w + x];
                px[y * w + x] = argb(c >>> 24, ((c >> 16) & 255) * q + color[0] * 255 * p,
                        ((c >> 8) & 255) * q + color[1] * 255 * p, (c & 255) * q + color[2] * 255 * p);
            }
        }
        return bitmap(px, w, h);
    }
}
