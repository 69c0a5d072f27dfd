/*
 * Shows a bottom sheet offering two publishing choices plus a close control, and reports the
 * choice through OnDialogClickListener. builder() inflates the full-width layout, wires the three
 * taps and creates a Dialog pinned to the bottom-left. showTea, the cancel setters and show() must
 * come after builder(). setDialogClickListener only stores the field, so it may be called before
 * or after builder(); the handlers read the listener at tap time.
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
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 发布类型dialog：发布品鉴 / 发布茶品
 */
public class CreateTypeDialog {

    private Context context;
    private Dialog dialog;

    private TextView tv_create_tea_comment;
    private TextView tv_create_tea;
    private TextView tv_create_close;

    private Display display;
    /**
     * Null until set. While it is null, the two choice taps do nothing and leave the dialog open.
     */
    private OnDialogClickListener dialogClickListener;

    public CreateTypeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CreateTypeDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_create_type, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        tv_create_tea_comment = view.findViewById(R.id.tv_create_tea_comment);
        tv_create_tea = view.findViewById(R.id.tv_create_tea);
        tv_create_close = view.findViewById(R.id.tv_create_close);

        // The close tap always dismisses, whether or not a listener is set. Like the other
        // handlers, it reads dialog only when tapped, after the field is assigned below.
        tv_create_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /**
         * 发布品鉴
         */
        tv_create_tea_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the sheet is already closed when
                // onTeaComment runs.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.onTeaComment();
                }
            }
        });

        /**
         * 发布茶品
         */
        tv_create_tea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the first choice: close, then call onTea. With no listener there
                // is no reaction.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.onTea();
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero offsets keeps the sheet on the screen's bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * 发布茶品只在show为true时显示
     */
    public CreateTypeDialog showTea(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden choice takes no space in the sheet.
        tv_create_tea.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public CreateTypeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CreateTypeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public CreateTypeDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        //发布品鉴
        public void onTeaComment();

        //发布茶品
        public void onTea();
    }
}
