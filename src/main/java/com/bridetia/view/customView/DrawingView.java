/*
 * Finger-drawing surface: touch events build a smoothed path that is shown live and then baked
 * into an offscreen bitmap when the finger lifts. ACTION_DOWN starts the path, and ACTION_MOVE
 * extends it with quadratic curves and moves an accent-coloured circle under the finger. ACTION_UP
 * draws the path onto bitmapCanvas and clears it. onDraw layers the transparent fill, the baked
 * bitmap, the live path and the circle, in that order. The bitmap is created in onSizeChanged, so
 * drawing depends on the view having been laid out.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bridetia.R;

public class DrawingView extends AppCompatImageView {
    Context context;
    private Path path;
    private Paint bitmapPaint;
    /**
     * Holds every finished stroke. It is replaced with a blank bitmap whenever the size changes,
     * which drops the earlier strokes.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint backgroundPaint;
    private Paint circlePaint;
    private Path circlePath;
    private Paint strokePaint;
    private int lineColor;
    private float lastX;
    private float lastY;
    /**
     * Stroke width in pixels, 15 by default.
     */
    private int lineSize=15;

    public DrawingView(Context context) {
        super(context);
        init(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void endStroke() {
        // Closes the path at the last accepted point, because continueStroke only curves to
        // midpoints and the line would otherwise stop short.
        path.lineTo(lastX, lastY);
        circlePath.reset();
        // The stroke is baked with strokePaint's current colour and width, so later setLineColor
        // or setLineSize calls don't change finished strokes.
        bitmapCanvas.drawPath(path, strokePaint);
        path.reset();
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void init(Context context) {
        this.context = context;
        path=new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        backgroundPaint=new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context,android.R.color.transparent));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ContextCompat.getColor(context,R.color.colorAccent));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lineColor= ContextCompat.getColor(context,R.color.white);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(lineSize);
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves of under 4 pixels on both axes are ignored. For example, from (10,10) to (13,12)
        // nothing is added and lastX and lastY stay the same.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the previous point towards the midpoint. For example, last point
            // (10,10) and touch (20,14) give control point (10,10) and end point (15,12), which
            // rounds off corners.
            path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
            lastX = x;
            lastY = y;
            circlePath.reset();
            // A circle of radius 30 marks the latest accepted point while dragging; endStroke
            // resets it.
            circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
        }

    }

    private static final float TOUCH_TOLERANCE = 4;

    public int getLineColor() {
        return lineColor;
    }

    public int getLineSize() {
        return lineSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The transparent fill is drawn over whatever the superclass rendered.
        canvas.drawPaint(backgroundPaint);
        canvas.drawBitmap(bitmap, 0, 0,bitmapPaint);
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(circlePath, circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events arriving after DOWN.
        return true;
    }


    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // Also recolours the stroke in progress, since the live path is drawn with the same paint.
        strokePaint.setColor(lineColor);
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        strokePaint.setStrokeWidth(lineSize);
    }
}
