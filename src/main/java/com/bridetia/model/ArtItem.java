/*
 * Records one layer of an art design, either a text layer or an image layer, as a fixed set of
 * size, placement, transform, padding and style values. There are no setters, so each value is
 * fixed once a constructor runs. The two constructors decide which values get filled, and any
 * field a constructor skips keeps its Java default. The class does not check that the type string
 * agrees with the constructor that was used.
 */
package com.bridetia.model;

public class ArtItem {

    private int width;
    private int height;
    private String type;
    private int gravity;
    /**
     * x and y are kept apart from translationX and translationY; both pairs are stored and
     * returned unchanged, and nothing here combines them.
     */
    private float x;
    private float y;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private int paddingRight;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    /**
     * Text-only values run from here to shadowColor; an image layer leaves them at null or zero,
     * e.g. getTextSize() gives 0f and getText() gives null.
     */
    private String fontPath;
    private float textSize;
    private int textColor;
    private String text;
    private float scaleX;
    private float scaleY;
    private float translationX;
    private float translationY;
    /**
     * Floats such as alpha and the scales are stored as given, with no range check, so a caller
     * may pass alpha above 1 or a negative scale.
     */
    private float alpha;
    private boolean draggable;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private int backgroundColor;
    /**
     * Filled only by the image constructor, so a text layer returns null from getImageUrl().
     */
    private String imageUrl;

    // text item
    public ArtItem(int width,
                   int height,
                   String type,
                   int gravity,
                   float x,
                   float y,
                   float rotation,
                   float rotationX,
                   float rotationY,
                   int paddingRight,
                   int paddingTop,
                   int paddingLeft,
                   int paddingBottom,
                   String fontPath,
                   float textSize,
                   int textColor,
                   String text,
                   float scaleX,
                   float scaleY,
                   float translationX,
                   float translationY,
                   float alpha,
                   boolean draggable,
                   float shadowRadius,
                   float shadowDx,
                   float shadowDy,
                   int shadowColor) {
        // Fields are assigned in parameter order; imageUrl is not a parameter of this constructor,
        // so it stays null.
        this.width = width;
        this.height = height;
        this.type = type;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
        this.fontPath = fontPath;
        this.textSize = textSize;
        this.textColor = textColor;
        this.text = text;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
        this.alpha = alpha;
        this.draggable = draggable;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
    }

    // image / sticker item
    public ArtItem(int width,
                   int height,
                   String type,
                   float x,
                   float y,
                   float rotation,
                   float rotationX,
                   float rotationY,
                   int paddingRight,
                   int paddingTop,
                   int paddingLeft,
                   int paddingBottom,
                   float scaleX,
                   float scaleY,
                   float translationX,
                   float translationY,
                   float alpha,
                   boolean draggable,
                   int gravity,
                   String imageUrl) {
        // Gravity comes nineteenth here but fourth in the text constructor, so a call moved
        // between the two must move it too; since an int widens to float, a misplaced int argument
        // can still compile.
        this.width = width;
        this.height = height;
        this.type = type;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
        this.alpha = alpha;
        this.draggable = draggable;
        this.gravity = gravity;
        this.imageUrl = imageUrl;
    }

    /**
     * The getters only return the stored values; none converts units or supplies defaults.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public int getGravity() {
        return gravity;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
