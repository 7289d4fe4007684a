// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

/** Box blur of the given radius (pixels), run twice across and down. */
public class BlurTransformation extends BaseTransformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context, radius);
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source), tmp = new int[px.length];
        for (int i = 0; i < 2; i++) {
            pass(px, tmp, h, w, w, 1, radius);   // rows
            pass(tmp, px, w, h, 1, w, radius);   // columns
        }
        return bitmap(px, w, h);
    }

    /** Running-sum average over [i - r, i + r] (edge pixels repeated) along each of the lines. */
    private static void pass(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep, a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24; red += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
                int drop = in[base + Math.max(i - r, 0) * step], add = in[base + Math.min(i + r + 1, len - 1) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 255) - ((drop >> 16) & 255);
                g += ((add >> 8) & 255) - ((drop >> 8) & 255);
                b += (add & 255) - (drop & 255);
            }
        }
    }
}
