// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations; its gpu filters ran on GPUImage),
// which no registry here serves: only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BaseTransformation;

/** Adds brightness (-1..1, as a share of full scale) to red, green and blue. */
public class BrightnessFilterTransformation extends BaseTransformation {
    private final float brightness;

    public BrightnessFilterTransformation(Context context, float brightness) {
        super(context, brightness);
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(Bitmap source) {
        float t = brightness * 255;
        return map(source, new ColorMatrix(new float[]{1, 0, 0, 0, t, 0, 1, 0, 0, t, 0, 0, 1, 0, t, 0, 0, 0, 1, 0}));
    }
}
