/*
 * Shows a bottom sheet with four amount texts, already formatted by the caller, and a close
 * control. builder() inflates the layout, stretches it to the display width, wires the close tap
 * to dismiss, and creates a Dialog pinned to the bottom-left with no offset. The setters and
 * show() all need builder() to have run first, because dialog and the text views are null until
 * then. setPrice only writes text and does no arithmetic.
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
 * 金额明细dialog
 */
public class CartDetailDialog {

    private Context context;
    private Dialog dialog;

    private TextView tv_detail_original;
    private TextView tv_detail_discount;
    private TextView tv_detail_deposit;
    private TextView tv_detail_postage;
    private TextView tv_detail_close;

    private Display display;

    public CartDetailDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CartDetailDialog builder() {
        // Inflated with no parent, so the layout root's own size params are not applied. The
        // minimum width set next makes the sheet at least as wide as the display.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_cart_detail, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        tv_detail_original = view.findViewById(R.id.tv_detail_original);
        tv_detail_discount = view.findViewById(R.id.tv_detail_discount);
        tv_detail_deposit = view.findViewById(R.id.tv_detail_deposit);
        tv_detail_postage = view.findViewById(R.id.tv_detail_postage);
        tv_detail_close = view.findViewById(R.id.tv_detail_close);

        // dialog is assigned further down. That works because the handler reads the field only
        // when tapped, after builder() has returned.
        tv_detail_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Gravity bottom-left with x and y set to 0 keeps the window flush against the bottom-left
        // corner with no offset.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public CartDetailDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CartDetailDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Texts arrive formatted: 商品金额, 试喝优惠, 押金, 邮费.
     */
    public CartDetailDialog setPrice(String original, String discount, String deposit, String postage) {
        tv_detail_original.setText(original);
        tv_detail_discount.setText(discount);
        tv_detail_deposit.setText(deposit);
        tv_detail_postage.setText(postage);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
