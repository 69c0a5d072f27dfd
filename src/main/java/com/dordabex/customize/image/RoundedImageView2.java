/*
 * ImageView that clips its normal drawing to a rounded rectangle the size of the view.
 */
package com.dordabex.customize.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片（圆角6dp）
 */
public class RoundedImageView2 extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundedImageView2(Context context) {
        this(context, null);
    }

    public RoundedImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 6 dp radius becomes pixels once, here; for example, 18 px at density 3.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is reset from the current size on every draw, so a resized view keeps its
        // rounded corners. save/restore confine the clip to this draw.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
