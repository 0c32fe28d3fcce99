/*
 * Draws an animated water gauge: a gradient background, two mirrored cosine waves filled up to a
 * level, and an optional ruler with dashed guide lines and a centered budget label. The wave level
 * is set by setProgress on a 0–100 scale, and values outside that scale select fixed levels and
 * colours. Sizes come from the measured view in initView, and the wave and watermark geometry is
 * rebuilt in caculatePath. The animation is a loop in which onDraw posts DrawCanvasThread after 40
 * ms, and that runnable recomputes the paths and invalidates. pause stops the loop by making the
 * runnable skip its invalidate, and resume restarts it.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class WaveView extends View {

    private Paint mBackgroundPaint, mPaint, mPaint1, mRulerPaint, mPathPaint;
    private Paint mWaterPaint;
    private Paint mBudgetPaint;
    private int mWidth, mHeight;
    private int mHalfWidth;
    private int mSpeedInterval;
    private Path mPath, mPath1;
    private DrawCanvasThread mDrawCanvasThread;
    private boolean mNeedInitPath = true;

    private int mSpeed = 0;
    private int mWaveAmplitude;

    private OnInitFinishedListener mInitFinishedListener;
    private int mHighLevel;
    /**
     * Top inset of the ruler in pixels; initView grows it by the remainder of the usable height so
     * that twenty tick steps fit exactly.
     */
    private int mRulerMargin = 24;
    /**
     * One line segment for Canvas.drawLines: x0, y0, x1, y1, running from the bottom of the view
     * up to two pixels above the ruler top.
     */
    private final float[] mRuler = new float[4];
    /**
     * Pixel spacing between neighbouring ruler ticks; it is set in initView.
     */
    private int mKeDu;

    private int mWaterMark = 0;
    private Path mWaterMarkPath;
    private boolean mDrawWaterMark = true;
    private boolean mWaterMarkChanged = true;

    private boolean mDrawRuler = true;

    // 预计总花费
    private static final String BUDGET = "预计总花费:%.1f万";
    private String mBudget;
    private float mBudgetTextSize;
    private int mBudgetWidth;
    private int mBudgetHeight;
    private Path mTopDashPathLeft;
    private Path mTopDashPathRight;
    private DashPathEffect mDashPathEffect;
    private int mDashStart;

    private static final int RULER_MAX_KEDU = 10;
    private static final int RULER_MIN_KEDU = 5;

    /**
     * While false, DrawCanvasThread skips its recompute and invalidate, so onDraw stops and the 40
     * ms loop ends.
     */
    private boolean mDrawing = true;

    private LinearGradient mNormalShader, mExceedShader;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private final void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mBudgetTextSize = 13 * metrics.density;
        mSpeedInterval = (int) (4 * metrics.density);
        mBudget = String.format(BUDGET, 0F);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBudgetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setFilterBitmap(false);
        mBackgroundPaint.setDither(false);
        mPaint.setColor(0x9900D8F1);
        mPaint1.setColor(0x4C00D8F1);
        mRulerPaint.setColor(0x66FFFFFF);
        mRulerPaint.setStyle(Paint.Style.STROKE);
        mRulerPaint.setStrokeWidth(4F);
        mPathPaint.setColor(0x99FFFFFF);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(1F);
        mWaterPaint.setColor(0x99FFFFFF);
        mWaterPaint.setStyle(Paint.Style.STROKE);
        mWaterPaint.setStrokeWidth(1F);
        mBudgetPaint.setColor(0x99FFFFFF);
        mBudgetPaint.setTextSize(mBudgetTextSize);
        mBudgetPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        mBudgetPaint.getTextBounds(mBudget, 0, mBudget.length(), bounds);
        // Six pixels of padding on each side of the text; initView uses this width to leave a gap
        // in the top dashed line.
        mBudgetWidth = bounds.width() + 6 * 2;
        mBudgetHeight = bounds.height();

        mPath = new Path();
        mPath1 = new Path();
        mTopDashPathLeft = new Path();
        mTopDashPathRight = new Path();
        mWaterMarkPath = new Path();
        mDashPathEffect = new DashPathEffect(new float[]{10F, 10F, 10F, 10F}, 0);
        mPathPaint.setPathEffect(mDashPathEffect);
        mWaterPaint.setPathEffect(mDashPathEffect);

        mWaveAmplitude = (int) (12 * metrics.density);

        mDrawCanvasThread = new DrawCanvasThread();
    }

    private final void initView() {
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mHalfWidth = mWidth / 2;

        mHighLevel = mHeight + mWaveAmplitude;
        mWaterMark = mHeight;

        // Example: height 430 and margin 24 give 406 / 20 = 20 px per tick, and the remainder 6
        // raises the margin to 30, so the ticks span exactly 400 px.
        mKeDu = (mHeight - mRulerMargin) / (RULER_MAX_KEDU * 2);
        mRulerMargin += (mHeight - mRulerMargin) % (RULER_MAX_KEDU * 2);

        mRuler[0] = mRulerMargin;
        mRuler[1] = mHeight;
        mRuler[2] = mRulerMargin;
        // The line ends two pixels above the ruler top so it overlaps the top tick stroke.
        mRuler[3] = mRulerMargin - 2;
        mDashStart = mRulerMargin + 20;

        mNormalShader = new LinearGradient(0, 0, 0, mHeight, new int[]{0xFF1C88F3, 0xFF355FD6}, null, Shader.TileMode.CLAMP);
        mExceedShader = new LinearGradient(0, 0, 0, mHeight, new int[]{0xFFFF931A, 0xFFFF7B06}, null, Shader.TileMode.CLAMP);

        mBackgroundPaint.setShader(mNormalShader);

        mWaterMarkPath.reset();
        mWaterMarkPath.moveTo(mDashStart, mWaterMark);
        mWaterMarkPath.lineTo(mWidth, mWaterMark);
        mTopDashPathLeft.reset();
        mTopDashPathLeft.moveTo(mDashStart, mRulerMargin);
        // Leaves a gap of mBudgetWidth plus 12 px on each side around the centre, where onDraw
        // writes the budget text.
        mTopDashPathLeft.lineTo(mHalfWidth - (mBudgetWidth / 2) - 12, mRulerMargin);
        mTopDashPathRight.reset();
        mTopDashPathRight.moveTo(mHalfWidth + (mBudgetWidth / 2) + 12, mRulerMargin);
        mTopDashPathRight.lineTo(mWidth, mRulerMargin);

        // The listener fires before caculatePath, once per onMeasure call, after all sizes have
        // been set.
        if (mInitFinishedListener != null) {
            mInitFinishedListener.onInitFinished();
        }

        caculatePath();
    }

    public final void setOnInitFinishedListener(OnInitFinishedListener listener) {
        mInitFinishedListener = listener;
    }

    /**
     * Changes only the state that the next animation frame reads; nothing here invalidates. The
     * wave centre sits one amplitude below the target line, so the crests reach it.
     */
    public final void setProgress(int waterMark) {
        if (waterMark < 0) {
            // A negative value puts the centre one amplitude below the bottom, so the crests just
            // touch the bottom edge.
            mHighLevel = mHeight + mWaveAmplitude;
            mDrawWaterMark = false;
            mPaint.setColor(0x9900D8F1);
            mPaint1.setColor(0x4C00D8F1);
            mBackgroundPaint.setShader(mNormalShader);
        } else if (waterMark > 100) {
            // Above 100, the crests reach y = 0, the very top, and the colours switch to the
            // orange exceed shader and wave colours.
            mHighLevel = mWaveAmplitude;
            mDrawWaterMark = false;
            mPaint.setColor(0x99FFB61A);
            mPaint1.setColor(0x4CFFB61A);
            mBackgroundPaint.setShader(mExceedShader);
        } else if (waterMark == 100) {
            mHighLevel = mWaveAmplitude + mRulerMargin;
            mPaint.setColor(0x9900D8F1);
            mPaint1.setColor(0x4C00D8F1);
            mBackgroundPaint.setShader(mNormalShader);
            mDrawWaterMark = false;
            mWaterMarkChanged = true;
        } else {
            // Example: height 424, margin 24, amplitude 36, waterMark 25 gives 400 * 75 / 100 + 36
            // + 24 = 360; the crests reach 324, which is the dashed watermark line computed below.
            mHighLevel = (mHeight - mRulerMargin) * (100 - waterMark) / 100 + mWaveAmplitude + mRulerMargin;
            mWaterMark = (mHeight - mRulerMargin) * (100 - waterMark) / 100 + mRulerMargin;
            mPaint.setColor(0x9900D8F1);
            mPaint1.setColor(0x4C00D8F1);
            mBackgroundPaint.setShader(mNormalShader);
            mDrawWaterMark = true;
            mWaterMarkChanged = true;
        }
    }

    public final void setBudget(float budget) {
        mBudget = String.format(BUDGET, budget);
    }

    public final void pause() {
        mDrawing = false;
    }

    public final void resume() {
        mDrawing = true;
        removeCallbacks(mDrawCanvasThread);
        invalidate();
    }

    public final void showRuler() {
        mDrawRuler = true;
    }

    public final void hideRuler() {
        mDrawRuler = false;
    }

    /**
     * Rebuilds both closed wave shapes for one frame: each starts at the bottom left, follows the
     * curve and returns along the bottom.
     */
    private final void caculatePath() {
        mPath.reset();
        mPath1.reset();
        mPath.moveTo(0, mHeight);
        mPath1.moveTo(0, mHeight);

        // The phase shift grows by about 4 dp each frame. The cosine period is mWidth, so wrapping
        // at 2 * mWidth keeps the curve continuous.
        mSpeed += mSpeedInterval;
        if (mSpeed >= mWidth * 2) {
            mSpeed = 0;
        }

        // Samples every second pixel. The two paths use opposite cosine signs, so one wave's crest
        // lines up with the other's trough.
        for (int x = 0; x <= mWidth; x += 2) {
            mPath.lineTo(x, (float) (mHighLevel + mWaveAmplitude * Math.cos((float) (mSpeed + x) / mWidth * Math.PI * 2)));
            mPath1.lineTo(x, (float) (mHighLevel - mWaveAmplitude * Math.cos((float) (mSpeed + x) / mWidth * Math.PI * 2)));
        }

        mPath.lineTo(mWidth, mHeight);
        mPath1.lineTo(mWidth, mHeight);

        mPath.close();
        mPath1.close();

        // The watermark path is rebuilt only after setProgress marks it changed, not on every
        // frame.
        if (mWaterMarkChanged) {
            mWaterMarkPath.reset();
            mWaterMarkPath.moveTo(mDashStart, mWaterMark);
            mWaterMarkPath.lineTo(mWidth, mWaterMark);
            mWaterMarkChanged = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes and paths are recomputed on every measure pass.
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the previous frame to transparent before the opaque background rectangle is
        // drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath1, mPaint1);
        if (mDrawRuler) {
            canvas.drawLines(mRuler, mRulerPaint);
            // short ticks on odd steps
            for (int i = 1; i < RULER_MAX_KEDU * 2; i += 2) {
                int y = mHeight - mKeDu * i;
                canvas.drawLine(mRulerMargin + 2, y, mRulerMargin + 2 + RULER_MIN_KEDU, y, mRulerPaint);
            }
            // long ticks on even steps
            for (int i = 2; i <= RULER_MAX_KEDU * 2; i += 2) {
                int y = mHeight - mKeDu * i;
                canvas.drawLine(mRulerMargin + 2, y, mRulerMargin + 2 + RULER_MAX_KEDU, y, mRulerPaint);
            }
            canvas.drawPath(mTopDashPathLeft, mPathPaint);
            canvas.drawPath(mTopDashPathRight, mPathPaint);
            if (mDrawWaterMark) {
                canvas.drawPath(mWaterMarkPath, mWaterPaint);
            }
            // The baseline sits half the text height below the top dashed line, so the label
            // straddles that line.
            canvas.drawText(mBudget, mHalfWidth, mRulerMargin + mBudgetHeight / 2, mBudgetPaint);
        }
        if (mDrawCanvasThread != null) {
            // This re-post keeps the animation running: each frame schedules the next recompute 40
            // ms later.
            postDelayed(mDrawCanvasThread, 40);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDrawCanvasThread != null) {
            // Drops the pending frame so the loop does not keep running after the view leaves the
            // window.
            removeCallbacks(mDrawCanvasThread);
        }
    }

    /**
     * A Runnable posted to the view's own message queue, not a separate thread, so it runs on the
     * UI thread alongside onDraw.
     */
    private final class DrawCanvasThread implements Runnable {

        @Override
        public void run() {
            // mNeedInitPath lets the first run build the paths even when the view is paused, so a
            // paused view still shows one frame.
            if (mDrawing || mNeedInitPath) {
                caculatePath();
                mNeedInitPath = false;
                invalidate();
            }
        }
    }

    public interface OnInitFinishedListener {
        void onInitFinished();
    }
}
