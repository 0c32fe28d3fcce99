/*
 * A view that draws a filled circle in a colour given as a hex string. When the height is measured
 * exactly, the circle is centred and sized to fit the view. When the view is marked selected, a
 * bitmap is drawn over its top-left corner. setCircleColor adds a missing leading '#' and updates
 * the paint, while setSelect only stores the flag.
 */
package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.LogUtil;

public class TagColorView extends View {
    private int radius; // 半径
    private int centerX, centerY; // 水平中心点与竖直中心点
    private Paint paint;
    private String circleColor = "#FF0000"; // 默认颜色
    private boolean selected;

    private Bitmap bitmap; // 选中图片绘制


    public TagColorView(Context context) {
        super(context);
        initPaint(context);
    }

    public TagColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TagColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);

    }

    private void initPaint(Context context) {
        paint = new Paint();
        // Anti-aliasing is off, so the circle's edge is drawn without smoothing.
        paint.setAntiAlias(false);
        // Applies the default colour as soon as the paint exists.
        updateColor();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tag_color);
    }


    /**
     * 更新颜色
     */
    private void updateColor() {
        // An empty colour leaves the paint unchanged. The field's initial value reaches the paint
        // when the paint is created.
        if (!TextUtils.isEmpty(circleColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read.
            paint.setColor(Color.parseColor(circleColor));
        }
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean selected) {
        // No redraw is requested, so the change appears on the next draw.
        this.selected = selected;
    }

    public String getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(String circleColor) {
        // A '#' is added when missing, so "00FF00" becomes "#00FF00". A null argument throws at
        // startsWith.
        this.circleColor = circleColor.startsWith("#") ? circleColor : ("#" + circleColor);
        updateColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        LogUtil.error("yi", "sizeWidth = " + sizeWidth);
        LogUtil.error("yi", "sizeHeight = " + sizeHeight);

        // The centre and radius change only for an exact height. Otherwise they keep earlier
        // values, or 0 before any exact pass. For example, 80×60 gives centre (40, 30) and radius
        // 30.
        if (modeHeight == MeasureSpec.EXACTLY) {
            centerY = sizeHeight / 2;
            centerX = sizeWidth / 2;
            radius = Math.min(centerY, centerX);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.error("yi", "horizontalCenter = " + centerX + "  verticalCenter" + centerY);
        canvas.drawCircle(centerX, centerY, radius, paint); // 绘制圆圈
        if (bitmap != null && selected) { // 绘制选中图标
            // The bitmap is drawn at its own size from the top-left corner, not scaled to the
            // view.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }


}
