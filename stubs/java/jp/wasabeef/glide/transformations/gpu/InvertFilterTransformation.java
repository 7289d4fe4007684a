// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Negative: each of red, green and blue becomes 255 minus itself. */
public class InvertFilterTransformation extends BaseTransformation {
    public InvertFilterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        return map(source, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
    }
}
