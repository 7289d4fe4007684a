// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Stretches red, green and blue away from mid-grey by the factor (1 = unchanged). */
public class ContrastFilterTransformation extends BaseTransformation {
    private final float contrast;

    public ContrastFilterTransformation(Context context, float contrast) {
        super(context, contrast);
        this.contrast = contrast;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        float k = contrast, t = 127.5f * (1 - contrast);
        return map(source, new ColorMatrix(new float[]{k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0}));
    }
}
