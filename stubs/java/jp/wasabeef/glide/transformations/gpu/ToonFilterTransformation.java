// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Cartoon look: black where Sobel finds edges (above 0.2 of full scale), colours cut to 10 levels elsewhere. */
public class ToonFilterTransformation extends BaseTransformation {
    public ToonFilterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int[] px = pixels(source);
        float[] e = edges(px, source.getWidth(), source.getHeight());
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = e[i] > 0.2f * 255 ? c & 0xFF000000
                    : argb(c >>> 24, level((c >> 16) & 255), level((c >> 8) & 255), level(c & 255));
        }
        return bitmap(px, source.getWidth(), source.getHeight());
    }

    private static float level(int v) {
        return Math.round(v / 255f * 10) / 10f * 255;
    }
}
