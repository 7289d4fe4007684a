/*
 * Focusable marker image that turns key presses, touches, focus changes and redraws into
 * MarkerListener callbacks. D-pad left and right report a step that grows while the key is held.
 * The step uses repeatCount, which onKeyDown increments and onKeyUp resets. Touch events pass raw
 * screen X coordinates to the listener. The listener is set through setListener, and the key,
 * focus and draw paths skip callbacks while it is null.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MarkerView extends AppCompatImageView {
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the marker gain focus and receive D-pad key events.
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every redraw notifies the listener.
        if (listener != null)
            listener.onRedraw();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null)
            listener.onFocused(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts key-down events, including auto-repeats, since the last key-up.
        repeatCount++;
        // step grows with the square root of how long the key is held
        int repeatTime = (int)Math.sqrt(repeatCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onKeyLeft(this, repeatTime);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onKeyRight(this, repeatTime);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onEnter(this);
                return true;
            }
        }
        // Other keys, or any key when there is no listener, go to default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Resets the count so the next press starts again at step 1.
        repeatCount = 0;
        if (listener != null)
            listener.onKeyReleased();
        return super.onKeyDown(keyCode, event);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    private int repeatCount;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw X is in screen coordinates, not coordinates relative to this view.
                listener.onPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onDragged(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onReleased(this);
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Callbacks from MarkerView. step is the held-key increment, and x is the raw screen X.
     */
    public interface MarkerListener {
        void onKeyLeft(MarkerView mv, int step);

        void onKeyRight(MarkerView mv, int step);

        void onPressed(MarkerView mv, float x);

        void onDragged(MarkerView mv, float x);

        void onReleased(MarkerView mv);

        void onEnter(MarkerView mv);

        void onFocused(MarkerView mv);

        void onRedraw();

        void onKeyReleased();
    }

}
