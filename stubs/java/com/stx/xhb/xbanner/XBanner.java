/*
 * Pages are ImageViews stacked in the frame and switched by visibility, so a page turn is an
 * instant jump with no sliding, indicator or tip text, whereas XBanner pages through a ViewPager.
 * The adapter is asked to fill every page as soon as data or adapter is set, while XBanner asks
 * for each page as the pager creates it.
 */
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XBanner: a pager of ImageViews, one per banner model, stacked with only the
 * current one shown. The app's XBannerAdapter fills each ImageView; a tap on the shown page calls
 * the OnItemClickListener with its position; a horizontal swipe turns the page, and with auto
 * play on the pages turn every few seconds.
 */
public class XBanner extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 5000;

    private final List<Object> models = new ArrayList<>();
    private XBannerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private boolean autoPlayAble;
    private int currentItem;
    private float downX;
    private final int touchSlop;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                showItem(currentItem + 1);
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        removeCallbacks(autoPlayTask);
        if (autoPlayAble && isAttachedToWindow()) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void setBannerData(List<?> data) {
        models.clear();
        models.addAll(data);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(XBanner.this, models.get(position), imageView, position);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showItem(0);
        loadPages();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        loadPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void loadPages() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            adapter.loadBanner(this, models.get(i), getChildAt(i), i);
        }
    }

    private void showItem(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        currentItem = (position % count + count) % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return Math.abs(ev.getX() - downX) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                showItem(dx < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlayAble(autoPlayAble);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
