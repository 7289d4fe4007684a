// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

/** The centred square with everything outside its inscribed circle made transparent. */
public class CropCircleTransformation extends BaseTransformation {
    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        int s = CropSquareTransformation.side(source);
        int[] px = CropSquareTransformation.square(source);
        RoundedCornersTransformation.round(px, s, s, s / 2f, 0);
        return bitmap(px, s, s);
    }
}
