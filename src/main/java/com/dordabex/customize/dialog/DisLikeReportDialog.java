/*
 * Shows a bottom sheet where the user picks one report reason from a radio list and submits it
 * through OnDialogClickListener. builder() inflates the full-width layout, adds one radio button
 * per entry of REASONS, preselects the first, wires cancel and submit, and creates a Dialog pinned
 * to the bottom-left. The setters and show() need builder() first. setDialogClickListener only
 * stores the field, which is read at tap time.
 */
package com.dordabex.customize.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 举报dialog：选择举报原因后提交
 */
public class DisLikeReportDialog {

    /**
     * 举报原因，第一项默认选中
     */
    private static final String[] REASONS = {"广告营销", "色情低俗", "欺诈骗钱", "侮辱谩骂", "违法违规"};

    private Context context;
    private Dialog dialog;

    private RadioGroup rg_report_reason;
    private TextView tv_report_cancel;
    private TextView tv_report_submit;

    private Display display;
    private OnDialogClickListener dialogClickListener;

    public DisLikeReportDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public DisLikeReportDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_dislike_report, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        rg_report_reason = view.findViewById(R.id.rg_report_reason);
        tv_report_cancel = view.findViewById(R.id.tv_report_cancel);
        tv_report_submit = view.findViewById(R.id.tv_report_submit);

        // Each row is 44 dp tall, converted to pixels for this display, and fills the group's
        // width.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
        for (String reason : REASONS) {
            RadioButton radioButton = new RadioButton(context);
            // RadioGroup tracks the selection by view id. Each button made here therefore gets a
            // unique generated id, for use by check() and getCheckedRadioButtonId() below.
            radioButton.setId(View.generateViewId());
            radioButton.setText(reason);
            radioButton.setTextSize(15);
            radioButton.setTextColor(context.getResources().getColor(R.color.black));
            rg_report_reason.addView(radioButton, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Preselecting the first child means a reason is always checked, since tapping a radio
        // button can't uncheck it. Submit relies on that to find a checked button.
        rg_report_reason.check(rg_report_reason.getChildAt(0).getId());

        // Cancel always closes the dialog and reports nothing.
        tv_report_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /**
         * 提交，把选中的原因交给report
         */
        tv_report_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, submit does nothing and the dialog stays open.
                if (dialogClickListener != null) {
                    // The checked button is looked up before dismiss. report receives its label
                    // text, not its index; for example, 广告营销 if the default was kept.
                    RadioButton checked = rg_report_reason.findViewById(rg_report_reason.getCheckedRadioButtonId());
                    dialog.dismiss();
                    dialogClickListener.report(checked.getText().toString());
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero offsets keeps the sheet against the screen's bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public DisLikeReportDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public DisLikeReportDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public DisLikeReportDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        //举报，content为举报原因
        public void report(String content);
    }
}
