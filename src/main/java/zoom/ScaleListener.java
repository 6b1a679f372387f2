package zoom;

import android.view.ScaleGestureDetector;

import com.tencent.famliyguardian.ui.ZoomableImageView;

/**
 * Pinch zoom for ZoomableImageView: scales about the pinch focus, keeps the scale between the
 * view's minScale and maxScale, then holds the image in bounds.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ZoomableImageView view;

    public ScaleListener(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = Math.max(view.minScale,
                Math.min(view.maxScale, view.currentScale * detector.getScaleFactor()));
        float factor = newScale / view.currentScale;
        view.currentScale = newScale;
        view.drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.fixTranslation();
        view.setImageMatrix(view.drawMatrix);
        return true;
    }
}
