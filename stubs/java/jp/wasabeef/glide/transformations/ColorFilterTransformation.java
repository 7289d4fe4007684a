// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

/** Lays the (translucent) colour over the picture where the picture is (SRC_ATOP): the pixel's alpha is kept. */
public class ColorFilterTransformation extends BaseTransformation {
    private final int color;

    public ColorFilterTransformation(Context context, int color) {
        super(context, Integer.toHexString(color));
        this.color = color;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        final float k = (color >>> 24) / 255f;
        final int cr = (color >> 16) & 255, cg = (color >> 8) & 255, cb = color & 255;
        return map(source, c -> argb(c >>> 24, cr * k + ((c >> 16) & 255) * (1 - k),
                cg * k + ((c >> 8) & 255) * (1 - k), cb * k + (c & 255) * (1 - k)));
    }
}
