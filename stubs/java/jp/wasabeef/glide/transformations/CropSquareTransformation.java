// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

/** Cuts the centred square whose side is the shorter side of the picture. */
public class CropSquareTransformation extends BaseTransformation {
    public CropSquareTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        return source.getWidth() == source.getHeight() ? source : bitmap(square(source), side(source), side(source));
    }

    static int side(Bitmap b) {
        return Math.min(b.getWidth(), b.getHeight());
    }

    /** Pixels of the centred square. */
    static int[] square(Bitmap b) {
        int s = side(b);
        int[] px = new int[s * s];
        b.getPixels(px, 0, s, (b.getWidth() - s) / 2, (b.getHeight() - s) / 2, s, s);
        return px;
    }
}
