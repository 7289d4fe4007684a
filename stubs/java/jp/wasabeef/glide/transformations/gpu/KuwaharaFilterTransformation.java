// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BaseTransformation;

/**
 * Oil-paint look: each pixel takes the mean colour of whichever of its four (radius+1)-square quadrants has the least
 * luminance variance (sums from summed-area tables).
 */
public class KuwaharaFilterTransformation extends BaseTransformation {
    private final int radius;

    public KuwaharaFilterTransformation(Context context, int radius) {
        super(context, radius);
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight(), W = w + 1, r = radius;
        int[] px = pixels(source), out = new int[px.length];
        long[][] t = new long[5][W * (h + 1)];   // sums of red, green, blue, luminance, luminance squared
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x], l = luminance(c), i = (y + 1) * W + x + 1;
                long[] v = {(c >> 16) & 255, (c >> 8) & 255, c & 255, l, (long) l * l};
                for (int k = 0; k < 5; k++) t[k][i] = v[k] + t[k][i - 1] + t[k][i - W] - t[k][i - W - 1];
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double best = Double.MAX_VALUE;
                int color = 0;
                for (int q = 0; q < 4; q++) {
                    int x0 = Math.max((q & 1) == 0 ? x - r : x, 0), x1 = Math.min((q & 1) == 0 ? x : x + r, w - 1) + 1;
                    int y0 = Math.max((q & 2) == 0 ? y - r : y, 0), y1 = Math.min((q & 2) == 0 ? y : y + r, h - 1) + 1;
                    double n = (x1 - x0) * (y1 - y0), mean = sum(t[3], W, x0, y0, x1, y1) / n;
                    double variance = sum(t[4], W, x0, y0, x1, y1) / n - mean * mean;
                    if (variance < best) {
                        best = variance;
                        color = argb(0, (float) (sum(t[0], W, x0, y0, x1, y1) / n),
                                (float) (sum(t[1], W, x0, y0, x1, y1) / n), (float) (sum(t[2], W, x0, y0, x1, y1) / n));
                    }
                }
                out[y * w + x] = (px[y * w + x] & 0xFF000000) | color;
            }
        }
        return bitmap(out, w, h);
    }

    /** Sum over columns x0..x1-1, rows y0..y1-1 of a summed-area table with row length W. */
    private static long sum(long[] t, int W, int x0, int y0, int x1, int y1) {
        return t[y1 * W + x1] - t[y0 * W + x1] - t[y1 * W + x0] + t[y0 * W + x0];
    }
}
