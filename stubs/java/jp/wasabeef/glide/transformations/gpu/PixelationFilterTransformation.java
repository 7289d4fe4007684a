// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Blocks of the given size (pixels), each filled with the colour at its centre (a down- and up-scale). */
public class PixelationFilterTransformation extends BaseTransformation {
    private final int size;

    public PixelationFilterTransformation(Context context, float pixel) {
        super(context, pixel);
        this.size = Math.max(1, Math.round(pixel));
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source), out = new int[px.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = px[Math.min(y / size * size + size / 2, h - 1) * w
                        + Math.min(x / size * size + size / 2, w - 1)];
        return bitmap(out, w, h);
    }
}
