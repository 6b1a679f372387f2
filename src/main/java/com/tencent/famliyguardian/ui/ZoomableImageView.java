/*
 * Image view that draws its drawable through its own matrix. The image is first fitted and
 * centred, then panned with one finger and zoomed by pinch. onTouch feeds every event to a
 * ScaleGestureDetector and a GestureDetector, both built with listener objects that receive this
 * view, and then tracks drag and pinch state itself. fixTranslation clamps the pan after each drag
 * step, and drawMatrix is applied with setImageMatrix after every event. The state fields are
 * public.
 */
package com.tencent.famliyguardian.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import zoom.TouchMode;
import zoom.ScaleListener;

import kotlin.jvm.internal.Intrinsics;

import gesture.GestureListener;

public final class ZoomableImageView extends androidx.appcompat.widget.AppCompatImageView implements View.OnTouchListener
{
    /**
     * drawMatrix is the live image transform; savedMatrix is its copy taken at the start of a
     * gesture, and each move rebuilds from it.
     */
    public final Matrix drawMatrix = new Matrix();
    public final Matrix savedMatrix = new Matrix();
    public final float maxScale = 5.0f;
    /**
     * fitImageToView overwrites minScale with the fit scale, so it can be below 1 for large
     * images; currentScale holds the scale this class last set.
     */
    public float minScale = 1.0f;
    public TouchMode mode = TouchMode.NONE;
    /**
     * startPoint is the first finger's down position; midPoint is the centre between the first two
     * pointers when a pinch starts.
     */
    public final PointF startPoint = new PointF();
    public final PointF midPoint = new PointF();
    public float currentScale = 1.0f;

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);     
        Intrinsics.checkNotNullParameter(context, "context");
        // The MATRIX scale type makes the view draw through setImageMatrix, which every other
        // method relies on.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(context,new  ScaleListener(this));

        gestureDetector = new GestureDetector(context, new GestureListener(this, 1));
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change refits the image, discarding the current zoom and pan.
        fitImageToView();
    }

    /**
     * Scales the drawable uniformly to fit entirely inside the view and centres it. For example, a
     * 2000x1000 image in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54, a size of 1080x540,
     * and offsets dx 0 and dy (1920 - 540) / 2 = 690.
     */
    public void fitImageToView() {
        // Reset first, so with no drawable or no size yet the image shows untransformed and
        // currentScale is 1, while minScale keeps its previous value.
        drawMatrix.reset();
        currentScale = 1.0f;
        setImageMatrix(drawMatrix);

        Drawable drawable = getDrawable();
        if (drawable == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();

        // Before layout the view size is 0, and colour drawables report -1 as their intrinsic
        // size; either case leaves the identity matrix.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) return;

        // Calculate scale to fit image within view bounds
        float scaleX = viewWidth / drawableWidth;
        float scaleY = viewHeight / drawableHeight;
        // The smaller ratio keeps both sides inside the view, leaving empty bars along one axis.
        float scale = Math.min(scaleX, scaleY);

        minScale = scale; // Set minScale to fit
        currentScale = scale;

        drawMatrix.setScale(scale, scale);

        // Center the image
        float dx = (viewWidth - drawableWidth * scale) / 2;
        float dy = (viewHeight - drawableHeight * scale) / 2;
        drawMatrix.postTranslate(dx, dy);

        setImageMatrix(drawMatrix);
    }

    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The parent constructor sets an image from the layout before the matrix exists; the fit
        // then waits for onSizeChanged.
        if (drawMatrix != null) fitImageToView();
    }


    @Override public boolean onTouch(View view, MotionEvent event) {
        if (event == null) return true;

        // Both detectors see every event before the drag logic, so pinch handling runs in their
        // listeners while the switch below handles panning.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // ACTION_MASK strips the pointer index, so second-finger events match POINTER_DOWN and
        // POINTER_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Saving the matrix and start point lets each move apply the total offset from
                // this base instead of adding up small steps.
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = TouchMode.DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(drawMatrix);
                // A POINTER_DOWN event always carries at least two pointers, so indices 0 and 1
                // exist; the midpoint is their average.
                float xSum = event.getX(0) + event.getX(1);
                float ySum = event.getY(0) + event.getY(1);
                midPoint.set(xSum / 2, ySum / 2);
                mode = TouchMode.ZOOM;
                break;

            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is in progress, and after ZOOM or NONE it stays
                // off until a new ACTION_DOWN.
                if (mode == TouchMode.DRAG && !scaleDetector.isInProgress()) {
                    drawMatrix.set(savedMatrix);
                    float deltaX = event.getX() - startPoint.x;
                    float deltaY = event.getY() - startPoint.y;
                    drawMatrix.postTranslate(deltaX, deltaY);
                    fixTranslation();
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so the remaining finger does not pan until it
            // is lifted and pressed again.
            case MotionEvent.ACTION_POINTER_UP:
                mode = TouchMode.NONE;
                break;
        }

        // Applied on every event, even when the matrix did not change; returning true keeps this
        // view receiving the rest of the gesture.
        setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Shifts drawMatrix so that an image narrower or shorter than the view is centred on that
     * axis, and a larger one cannot leave a gap at either edge. It reads only translation and
     * scale, so it assumes no rotation or skew.
     */
    public void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();

        float[] values = new float[9];
        drawMatrix.getValues(values);

        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        // On-screen sizes follow the current matrix scale. For example, width 540 in a 1080 view
        // with tx 0 gives deltaX (1080 - 540) / 2 - 0 = 270, which centres it.
        float actualWidth = drawableWidth * scaleX;
        float actualHeight = drawableHeight * scaleY;

        float deltaX = 0f;
        float deltaY = 0f;

        // Horizontal bounds
        if (actualWidth <= viewWidth) {
            // Center horizontally if image is smaller than view
            deltaX = (viewWidth - actualWidth) / 2 - tx;
        } else {
            // Prevent over-scrolling left/right
            if (tx > 0) {
                // Example: view 1080 wide, image scaled to 2160. With tx 100, deltaX is -100,
                // snapping the left edge to 0. With tx -1200 the right edge ends at 960, so the
                // next branch adds 120 to meet the view's right edge.
                deltaX = -tx;
            } else if (tx + actualWidth < viewWidth) {
                deltaX = viewWidth - (tx + actualWidth);
            }
        }

        // Vertical bounds
        if (actualHeight <= viewHeight) {
            // Center vertically if image is smaller than view
            deltaY = (viewHeight - actualHeight) / 2 - ty;
        } else {
            // Prevent over-scrolling top/bottom
            if (ty > 0) {
                // The vertical axis follows the same rules as the horizontal one.
                deltaY = -ty;
            } else if (ty + actualHeight < viewHeight) {
                deltaY = viewHeight - (ty + actualHeight);
            }
        }

        // A post-translation leaves the scale unchanged; the caller applies the matrix to the view
        // afterwards.
        drawMatrix.postTranslate(deltaX, deltaY);
    }
}
