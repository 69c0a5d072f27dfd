/*
 * Builds a bottom sheet with three actions on a content item: reduce content like this, stop
 * seeing this author, or report. The constructor only records the context and default display.
 * builder() inflates the layout, wires the clicks and creates the Dialog, so it must run before
 * setCancelable, setCanceledOnTouchOutside or show, which all use that Dialog. Each option row
 * dismisses the sheet and then calls the matching OnDialogClickListener method. The listener may
 * be set before or after builder(), because the handlers read the field only when tapped.
 */
package com.dordabex.customize.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordabex.customize.R;

/**
 * 不喜欢此条内容dialog
 */
public class DisLikeTeaDialog {

    private Context context;
    /**
     * Stays null until builder() runs, so every method that calls into it needs builder() first.
     */
    private Dialog dialog;

    private ImageView iv_close;
    private LinearLayout ll_reduce_content;
    private LinearLayout ll_notlook;
    private LinearLayout ll_report;

    private Display display;
    private OnDialogClickListener dialogClickListener;

    public DisLikeTeaDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is kept so that builder() can size the sheet to the full screen width.
        display = windowManager.getDefaultDisplay();
    }

    public DisLikeTeaDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_dislike_tea, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        iv_close = view.findViewById(R.id.iv_close);
        ll_reduce_content = view.findViewById(R.id.ll_reduce_content);
        ll_notlook = view.findViewById(R.id.ll_notlook);
        ll_report = view.findViewById(R.id.ll_report);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses even when no listener is set, unlike the option rows.
                dialog.dismiss();
            }
        });

        /**
         * 减少此类内容
         */
        ll_reduce_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping a row does nothing and the sheet stays open.
                if (dialogClickListener != null) {
                    // Dismissing first means the callback runs after the sheet has already been
                    // asked to close.
                    dialog.dismiss();
                    dialogClickListener.reduceContent();
                }
            }
        });

        /**
         * 不看此作者
         */
        ll_notlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.notlook();
                }
            }
        });

        /**
         * 举报
         */
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.report();
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge of the screen;
        // with the minimum width taken from the display, it spans the full width.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public DisLikeTeaDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public DisLikeTeaDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public DisLikeTeaDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        //减少此类内容
        public void reduceContent();

        //不看此作者
        public void notlook();

        //举报
        public void report();
    }


}
