// Stand-in for a zoomable Fresco image view kept under PhotoView's package (the served
// PhotoView 1.2.4 has no zoomview package): a SimpleDraweeView that pinches to zoom (up to
// three times), pans while zoomed, reports a single tap to its OnPhotoTapListener with the
// point as a fraction of the unzoomed view, and passes taps and long presses on to the
// click and long-click listeners.
package uk.co.senab.photoview.zoomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableDraweeView extends SimpleDraweeView {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;
    private float scale = 1f;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    float[] point = {e.getX(), e.getY()};
                    inverse.mapPoints(point);
                    photoTapListener.onPhotoTap(ZoomableDraweeView.this, point[0] / getWidth(), point[1] / getHeight());
                }
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    /**
     * Keeps the zoomed picture covering the whole view: no gap at any edge.
     */
    private void keepInBounds() {
        bounds.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        float dx = bounds.left > 0 ? -bounds.left : Math.max(0, getWidth() - bounds.right);
        float dy = bounds.top > 0 ? -bounds.top : Math.max(0, getHeight() - bounds.bottom);
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
