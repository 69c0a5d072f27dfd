/*
 * A floating cart button with a count badge. The user can drag it inside its parent, and it snaps
 * to the nearer left or right edge on release. onTouchEvent tells a tap from a drag by the touch
 * slop: a drag moves the view with setX and setY, and a tap goes through performClick, which also
 * calls the ViewClickListener. Positions come from the offset since ACTION_DOWN, not from the
 * previous move.
 */
package com.dordabex.customize;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 悬浮购物车按钮：可拖动，松手后吸附到较近的左/右边缘；未拖动的点击回调onClick
 */
public class AdsorptionView extends FrameLayout {

    private TextView tv_cart_count;

    private ViewClickListener viewClickListener;

    private int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean isDrag;

    public interface ViewClickListener {
        void onClick();
    }

    /**
     * Starts at the bottom right of the FrameLayout it is added to.
     */
    public AdsorptionView(Context context) {
        super(context);
        // Inflates into this FrameLayout itself, so the badge text view is a child of this view.
        LayoutInflater.from(context).inflate(R.layout.view_adsorption, this, true);
        tv_cart_count = findViewById(R.id.tv_cart_count);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // Margins are 16dp on three sides and 80dp at the bottom. These are FrameLayout
        // LayoutParams, so the gravity only applies when the parent is a FrameLayout.
        lp.setMargins(margin, margin, margin, margin * 5);
        setLayoutParams(lp);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * 购物车角标：visibility和数量
     */
    public void setCartCount(int visibility, String text) {
        tv_cart_count.setVisibility(visibility);
        tv_cart_count.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because moving the view would shift its local
                // coordinates under the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!isDrag && Math.hypot(dx, dy) > touchSlop) {
                    isDrag = true;
                    // 拖动时不让外层拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isDrag) {
                    // 不拖出父布局
                    setX(Math.max(0, Math.min(downX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(downY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDrag) {
                    // 吸附到较近的一边
                    float toX = getX() + getWidth() / 2f < parent.getWidth() / 2f
                            ? 0 : parent.getWidth() - getWidth();
                    // Example: with a parent of 1080 px and a 160 px view at x 400, the centre is
                    // 480, under 540, so it snaps to 0. At x 500 the centre is 580, and it snaps
                    // to 920.
                    animate().x(toX).setDuration(200).start();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither snaps nor clicks, so the view stays where the last
                // move put it.
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (viewClickListener != null) {
            viewClickListener.onClick();
        }
        return handled;
    }
}
