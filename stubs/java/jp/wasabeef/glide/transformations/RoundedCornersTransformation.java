// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

/** Transparent outside a rectangle inset by margin whose corners are rounded with the radius (pixels). */
public class RoundedCornersTransformation extends BaseTransformation {
    public enum CornerType { ALL }

    private final int radius, margin;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context, radius, margin, cornerType);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        round(px, w, h, radius, margin);
        return bitmap(px, w, h);
    }

    /** Scales each pixel's alpha by how much of it lies inside the rounded rectangle (smooth 1-pixel edge). */
    static void round(int[] px, int w, int h, float radius, int margin) {
        float left = margin, top = margin, right = w - margin, bottom = h - margin;
        float r = Math.max(0, Math.min(radius, Math.min(right - left, bottom - top) / 2));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float px0 = x + 0.5f, py0 = y + 0.5f;
                // distance outside the rounded rect: to the nearest point of the rect shrunk by r, minus r
                float dx = Math.max(Math.max(left + r - px0, px0 - (right - r)), 0);
                float dy = Math.max(Math.max(top + r - py0, py0 - (bottom - r)), 0);
                float cover = Math.max(0, Math.min(1, r - (float) Math.sqrt(dx * dx + dy * dy) + 0.5f));
                if (r == 0) cover = px0 > left && px0 < right && py0 > top && py0 < bottom ? 1 : 0;
                int i = y * w + x;
                px[i] = Math.round((px[i] >>> 24) * cover) << 24 | (px[i] & 0xFFFFFF);
            }
        }
    }
}
