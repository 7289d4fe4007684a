// Stand-in for glide-transformations 2.0.2 (jp.wasabeef:glide-transformations), which no registry here serves:
// only what the app calls, in plain Java on the pixel array.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.util.Arrays;

/**
 * Shared base of the filters: {@link #transform(Bitmap)} makes the new bitmap (with {@link #bitmap} from Glide's
 * BitmapPool), which goes back to Glide as a BitmapResource. {@link #getId()} is the class name plus the parameters
 * given to the constructor. Works on ARGB ints, so it runs the same on a device and under Robolectric.
 */
public abstract class BaseTransformation implements Transformation<Bitmap> {
    private final Context context;
    private final String id;

    protected BaseTransformation(Context context, Object... params) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.id = getClass().getName() + Arrays.deepToString(params);
    }

    protected abstract Bitmap transform(Bitmap source);

    @Override
    public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap result = transform(resource.get());
        return result == resource.get() ? resource : BitmapResource.obtain(result, Glide.get(context).getBitmapPool());
    }

    @Override
    public String getId() {
        return id;
    }

    /** The pixels of the bitmap, row by row. */
    protected static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** A w x h ARGB_8888 bitmap (from Glide's pool when it has one) holding the pixels. */
    protected Bitmap bitmap(int[] px, int w, int h) {
        Bitmap out = Glide.get(context).getBitmapPool().get(w, h, Bitmap.Config.ARGB_8888);
        if (out == null) out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    protected interface PixelOp {
        int apply(int argb);
    }

    /** Each pixel through op. */
    protected Bitmap map(Bitmap source, PixelOp op) {
        int[] px = pixels(source);
        for (int i = 0; i < px.length; i++) px[i] = op.apply(px[i]);
        return bitmap(px, source.getWidth(), source.getHeight());
    }

    /** Each pixel through the 4x5 colour matrix (channels 0..255, as android.graphics.ColorMatrix defines it). */
    protected Bitmap map(Bitmap source, ColorMatrix matrix) {
        final float[] m = matrix.getArray();
        return map(source, c -> {
            int a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            return argb(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19],
                    m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4],
                    m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9],
                    m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        });
    }

    /** Packs channels, each rounded and clamped to 0..255. */
    protected static int argb(float a, float r, float g, float b) {
        return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }

    protected static int luminance(int c) {
        return (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000;
    }

    /** Sobel edge strength (0..~1443, in 0..255 luminance units) at every pixel, edges clamped. */
    protected static float[] edges(int[] px, int w, int h) {
        int[] l = new int[px.length];
        for (int i = 0; i < px.length; i++) l[i] = luminance(px[i]);
        float[] e = new float[px.length];
        for (int y = 0; y < h; y++) {
            int up = Math.max(y - 1, 0) * w, mid = y * w, down = Math.min(y + 1, h - 1) * w;
            for (int x = 0; x < w; x++) {
                int left = Math.max(x - 1, 0), right = Math.min(x + 1, w - 1);
                int gx = l[up + right] + 2 * l[mid + right] + l[down + right]
                        - l[up + left] - 2 * l[mid + left] - l[down + left];
                int gy = l[down + left] + 2 * l[down + x] + l[down + right]
                        - l[up + left] - 2 * l[up + x] - l[up + right];
                e[mid + x] = (float) Math.sqrt(gx * gx + gy * gy);
            }
        }
        return e;
    }
}
