package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tencent.famliyguardian.ui.ZoomableImageView;

/**
 * Gesture listener whose variant number picks the behaviour. Variant 1 is
 * ZoomableImageView's: a double tap on a zoomed image fits it to the view again.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableImageView view;
    private final int variant;

    public GestureListener(ZoomableImageView view, int variant) {
        this.view = view;
        this.variant = variant;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (variant == 1 && view.currentScale > view.minScale) {
            view.fitImageToView();
            return true;
        }
        return false;
    }
}
