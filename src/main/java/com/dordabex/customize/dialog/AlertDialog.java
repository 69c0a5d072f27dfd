/*
 * Builds a centred confirm dialog from an inflated layout. The constructor keeps the default
 * display. builder() inflates the view and creates the Dialog, and the chained setters then fill
 * the title, the message and up to two buttons before show(). All setters and show() use the
 * dialog and views that builder() creates, so calling them first throws a NullPointerException.
 * Each call to builder() makes a new view and Dialog, which drops any text or buttons set before
 * it.
 */
package com.dordabex.customize.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 提示框：标题、内容、取消/确认按钮
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;

    /**
     * Outer container of the layout; builder() resizes it to set the dialog's width.
     */
    private LinearLayout lLayout_bg;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_negative;
    private TextView tv_positive;

    private Display display;

    /**
     * Call builder() first, because dialog and all views stay null until it runs.
     */
    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alert_dialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_alert_bg);
        tv_title = view.findViewById(R.id.tv_alert_title);
        tv_msg = view.findViewById(R.id.tv_alert_msg);
        tv_negative = view.findViewById(R.id.tv_alert_negative);
        tv_positive = view.findViewById(R.id.tv_alert_positive);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Once the view is attached, the background's width becomes 70% of the display width,
        // truncated (a 1080 px display gives 756 px). The height follows the content.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    /**
     * A button shows only once it is set. color is a colour resource id. The tap dismisses first,
     * then runs listener when there is one.
     */
    public AlertDialog setNegativeButton(String text, int color, final View.OnClickListener listener) {
        setButton(tv_negative, text, color, listener);
        return this;
    }

    /**
     * Same rules as setNegativeButton, applied to tv_positive.
     */
    public AlertDialog setPositiveButton(String text, int color, final View.OnClickListener listener) {
        setButton(tv_positive, text, color, listener);
        return this;
    }

    /**
     * Shared by both button setters. It shows the button, sets its text, and resolves color as a
     * colour resource to an ARGB value. It also replaces any earlier click handler, so calling a
     * setter twice keeps only the last listener.
     */
    private void setButton(TextView button, String text, int color, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTextColor(context.getResources().getColor(color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
