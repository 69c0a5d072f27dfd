/*
 * Draws a check-mark stroke scaled to the view's size, in a default colour that setColor() can
 * change.
 */
package com.dordabex.customize.wordselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 选中标记（对勾）
 */
public class WorldCheckView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public WorldCheckView(Context context) {
        this(context, null);
    }

    public WorldCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorldCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.parseColor("#FF4040"));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // invalidate() schedules onDraw again so the new colour shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The stroke is a tenth of the shorter side but at least 2 px. For example, 40×40 gives 4
        // px and 15×15 gives 2 px.
        mPaint.setStrokeWidth(Math.max(2f, Math.min(w, h) / 10f));
        mPath.reset();
        // The points are fractions of the size, so the mark scales with the view. It runs down
        // from the left middle to the lower centre, then up to the upper right.
        mPath.moveTo(w * 0.15f, h * 0.5f);
        mPath.lineTo(w * 0.42f, h * 0.75f);
        mPath.lineTo(w * 0.85f, h * 0.28f);
        canvas.drawPath(mPath, mPaint);
    }
}
