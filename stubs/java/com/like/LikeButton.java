// Stand-in for LikeButton (com.github.jd-alexander:LikeButton 0.2.x), which no registry here serves: only what the
// app calls. A tap toggles liked/unliked, shows the like or unlike drawable and tells the OnLikeListener.
package com.like;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private OnLikeListener onLikeListener;
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.FIT_CENTER);
        // app:like_drawable and app:unlike_drawable, found by name: a library has no R of the app
        likeDrawable = drawable(context, attrs, "like_drawable");
        unlikeDrawable = drawable(context, attrs, "unlike_drawable");
        setImageDrawable(unlikeDrawable);
    }

    private static Drawable drawable(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) return null;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageDrawable(liked ? likeDrawable : unlikeDrawable);
    }

    /**
     * Empty in this stub, so the icon type is ignored and the drawables stay as set, unlike the
     * library, whose setIcon loads the chosen icon's like and unlike drawables.
     */
    public void setIcon(IconType iconType) {
    }

    public void setIconSizeDp(int iconSizeDp) {
        int px = Math.round(iconSizeDp * getResources().getDisplayMetrics().density);
        setMinimumWidth(px);
        setMinimumHeight(px);
    }

    public void setLikeDrawable(Drawable likeDrawable) {
        this.likeDrawable = likeDrawable;
        setLiked(liked);
    }

    public void setUnlikeDrawable(Drawable unlikeDrawable) {
        this.unlikeDrawable = unlikeDrawable;
        setLiked(liked);
    }

    /**
     * Empty in this stub, which plays no like animation, unlike the library, where this factor
     * scales that animation.
     */
    public void setAnimationScaleFactor(float animationScaleFactor) {
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            setLiked(!liked);
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        }
        return super.performClick();
    }
}
