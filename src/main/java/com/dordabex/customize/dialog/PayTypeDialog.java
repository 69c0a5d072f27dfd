/*
 * Shows a bottom sheet with two payment rows and reports the chosen row as an integer code.
 * builder() inflates the layout, looks up the rows and their icon and text views, attaches the
 * click handlers and creates the Dialog. setAli, setWx, setCancelable, setCanceledOnTouchOutside
 * and show all touch objects created there, so builder() must be called first. A tapped row
 * dismisses the sheet and passes its code to the OnDialogClickListener.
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
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 支付方式dialog
 */
public class PayTypeDialog {

    private Context context;
    /**
     * Null until builder() runs; the setters and show() depend on it.
     */
    private Dialog dialog;

    private LinearLayout ll_payAli;
    private LinearLayout ll_payWx;
    private ImageView iv_ali;
    private ImageView iv_wx;
    private TextView tv_ali;
    private TextView tv_wx;

    private Display display;
    private OnDialogClickListener dialogClickListener;

    public PayTypeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PayTypeDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_pay_type, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        ll_payAli = view.findViewById(R.id.ll_payAli);
        ll_payWx = view.findViewById(R.id.ll_payWx);
        iv_ali = view.findViewById(R.id.iv_ali);
        iv_wx = view.findViewById(R.id.iv_wx);
        tv_ali = view.findViewById(R.id.tv_ali);
        tv_wx = view.findViewById(R.id.tv_wx);

        ll_payAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener was set, the tap is ignored and the sheet stays open.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    // The ll_payAli row reports code 2 and the ll_payWx row reports code 1, so
                    // callers that switch on the value must match these numbers.
                    dialogClickListener.onPayType(2);
                }
            }
        });
        ll_payWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.onPayType(1);
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left at offset 0,0 and given the display width as its minimum width, so
        // it sits as a full-width sheet at the bottom of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Sets the first row's icon from a drawable resource id and sets its label. The views come
     * from builder(), so calling this earlier dereferences null fields.
     */
    public PayTypeDialog setAli(int aliImg, String aliTitle) {
        iv_ali.setImageResource(aliImg);
        tv_ali.setText(aliTitle);
        return this;
    }

    /**
     * Works like setAli, but for the second row's icon and label.
     */
    public PayTypeDialog setWx(int wxImg, String wxTitle) {
        iv_wx.setImageResource(wxImg);
        tv_wx.setText(wxTitle);
        return this;
    }

    public PayTypeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PayTypeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public PayTypeDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        public void onPayType(int type);
    }


}
