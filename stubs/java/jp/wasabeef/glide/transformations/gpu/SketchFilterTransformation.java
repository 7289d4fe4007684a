// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Pencil look: grey, dark where Sobel finds edges, white elsewhere. */
public class SketchFilterTransformation extends BaseTransformation {
    public SketchFilterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int[] px = pixels(source);
        float[] e = edges(px, source.getWidth(), source.getHeight());
        for (int i = 0; i < px.length; i++) px[i] = argb(px[i] >>> 24, 255 - e[i], 255 - e[i], 255 - e[i]);
        return bitmap(px, source.getWidth(), source.getHeight());
    }
}
