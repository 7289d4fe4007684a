// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Saturation 0. */
public class GrayscaleTransformation extends BaseTransformation {
    public GrayscaleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return map(source, matrix);
    }
}
