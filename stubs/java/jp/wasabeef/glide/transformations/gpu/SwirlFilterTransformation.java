// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.wasabeef.glide.transformations.BaseTransformation;

/**
 * Twists the picture around the centre (0..1 of width and height) inside the radius (same units), by up to
 * angle * 8 radians at the centre.
 */
public class SwirlFilterTransformation extends BaseTransformation {
    private final float radius, angle, cx, cy;

    public SwirlFilterTransformation(Context context, float radius, float angle, PointF center) {
        super(context, radius, angle, center.x, center.y);
        this.radius = radius;
        this.angle = angle;
        this.cx = center.x;
        this.cy = center.y;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source), out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x + 0.5f) / w - cx, dy = (y + 0.5f) / h - cy, d = (float) Math.sqrt(dx * dx + dy * dy);
                int sx = x, sy = y;
                if (d < radius) {
                    float p = (radius - d) / radius, theta = p * p * angle * 8;
                    float s = (float) Math.sin(theta), c = (float) Math.cos(theta);
                    sx = Math.min(Math.max((int) ((dx * c - dy * s + cx) * w), 0), w - 1);
                    sy = Math.min(Math.max((int) ((dx * s + dy * c + cy) * h), 0), h - 1);
                }
                out[y * w + x] = px[sy * w + sx];
            }
        }
        return bitmap(out, w, h);
    }
}
