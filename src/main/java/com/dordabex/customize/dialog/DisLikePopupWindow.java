/*
 * Shows a small popup listing fixed reasons and hands the tapped one to OnDialogClickListener.
 * builder() inflates the layout, adds one centred text row per entry of REASONS, and creates a
 * focusable PopupWindow that closes on an outside touch. asShow() then measures the content and
 * positions it over an anchor view. builder() must run before asShow(), because view and
 * popupWindow are null until then.
 */
package com.dordabex.customize.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 不喜欢原因弹窗，显示在长按的图片上
 */
public class DisLikePopupWindow {

    /**
     * 不喜欢的原因
     */
    private static final String[] REASONS = {"不感兴趣", "内容质量差", "重复推荐", "减少此类内容"};

    private Context context;
    private PopupWindow popupWindow;

    private View view;
    private LinearLayout ll_dislike_reasons;

    private OnDialogClickListener dialogClickListener;

    public DisLikePopupWindow(Context context) {
        this.context = context;
    }

    public DisLikePopupWindow builder() {
        view = LayoutInflater.from(context).inflate(
                R.layout.view_dislike_popup, null);
        ll_dislike_reasons = view.findViewById(R.id.ll_dislike_reasons);

        // 12 dp is converted to pixels once. Rows get that as vertical padding and twice it (24
        // dp) as horizontal padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        // Each row's handler captures its own reason, so a tap reports the text of that row.
        for (final String reason : REASONS) {
            TextView textView = new TextView(context);
            textView.setText(reason);
            textView.setTextSize(15);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored and the popup stays open.
                    if (dialogClickListener != null) {
                        popupWindow.dismiss();
                        dialogClickListener.optMenu(reason);
                    }
                }
            });
            ll_dislike_reasons.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    public DisLikePopupWindow setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    /**
     * 居中显示在anchor上
     */
    public void asShow(View anchor) {
        // Measured with no size limit to get the content's natural size, since the popup may not
        // have been laid out yet.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the popup's top-left at the anchor's bottom-left; these offsets
        // shift it so both centres meet. Example: an anchor of 300×200 and a popup of 120×80 give
        // xoff = 90 and yoff = -140. The popup then spans 60–140 vertically inside the anchor,
        // centred at 100.
        int xoff = (anchor.getWidth() - view.getMeasuredWidth()) / 2;
        int yoff = -(anchor.getHeight() + view.getMeasuredHeight()) / 2;
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public interface OnDialogClickListener {
        //不喜欢的原因
        public void optMenu(String dislikeReason);
    }
}
