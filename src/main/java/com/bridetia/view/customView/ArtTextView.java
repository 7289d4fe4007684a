/*
 * Text view that also remembers a font file path and whether it may be dragged; this class only
 * stores both and never reads them, so setting fontPath does not change the typeface here.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.util.AttributeSet;

// A text layer of the art canvas (ArtActivity)
public class ArtTextView extends AppTextView {

    private String fontPath;
    /**
     * Defaults to true, so a view built by any constructor is draggable until setDraggable(false)
     * is called.
     */
    private boolean draggable = true;

    public ArtTextView(Context context) {
        super(context);
    }

    public ArtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
