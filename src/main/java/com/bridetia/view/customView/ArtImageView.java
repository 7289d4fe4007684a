/*
 * Image view that carries, next to the image it displays, a PNG-encoded byte copy of an image plus
 * flags for dragging and sticker size. The setImageCache overloads turn a bitmap, a drawable or a
 * file path into that byte array. The byte-array overload stores the given array as is. Nothing
 * here ties imageCache to the drawable actually shown.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bridetia.helper.NasimHelper;

import java.io.ByteArrayOutputStream;

public class ArtImageView extends AppCompatImageView {

    /**
     * Holds the PNG bytes from the last setImageCache call, or null until one is made.
     */
    public byte[] imageCache;
    /**
     * Starts true, so views are draggable unless this is turned off.
     */
    private boolean draggable = true;
    private boolean sticker = false;
    private boolean largeSticker = false;

    public ArtImageView(Context context) {
        super(context);
    }

    public ArtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setImageCache(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imageCache = stream.toByteArray();
    }

    public void setImageCache(Drawable drawable) {
        // The helper first renders the drawable to a bitmap, which is then encoded the same way as
        // in the bitmap overload.
        Bitmap bmp = NasimHelper.drawableToBitmap(drawable);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imageCache = stream.toByteArray();
    }

    public void setImageCache(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes into full 32-bit ARGB so that alpha survives into the PNG.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile yields null for a path it cannot decode, so this overload needs a readable
        // image file for the compress call below.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imageCache = stream.toByteArray();
    }

    public void setImageCache(byte[] imageCache) {
        // Keeps the caller's array reference, so later changes to that array show through
        // getImageCache.
        this.imageCache = imageCache;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }

    public boolean isLargeSticker() {
        return largeSticker;
    }

    public void setLargeSticker(boolean largeSticker) {
        this.largeSticker = largeSticker;
    }

    public byte[] getImageCache() {
        return imageCache;
    }

}
