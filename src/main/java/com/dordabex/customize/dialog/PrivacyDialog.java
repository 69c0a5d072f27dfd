/*
 * Shows a centred consent dialog with links to a user service agreement and a privacy policy, plus
 * agree and disagree buttons. Each tap is forwarded to an OnDialogClickListener. builder()
 * inflates the layout, wires the four clicks, creates the Dialog and then narrows the background
 * panel, so it must come before setCancelable, setCanceledOnTouchOutside and show. Only the agree
 * and disagree buttons dismiss the dialog; the two document links leave it showing.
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
 * 隐私协议
 */
public class PrivacyDialog {

    private Context context;
    /**
     * Null until builder() creates it, so the setters and show() need builder() first.
     */
    private Dialog dialog;

    private LinearLayout lLayout_bg;
    private TextView user_service_agreement;
    private TextView privacy_policy;
    private TextView tv_agree;
    private TextView tv_disagree;

    private Display display;
    private OnDialogClickListener dialogClickListener;

    public PrivacyDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PrivacyDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_privacy, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        user_service_agreement = view.findViewById(R.id.user_service_agreement);
        privacy_policy = view.findViewById(R.id.privacy_policy);
        tv_agree = view.findViewById(R.id.tv_agree);
        tv_disagree = view.findViewById(R.id.tv_disagree);

        user_service_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here, so the dialog stays open while the listener handles
                // the link.
                if (dialogClickListener != null) {
                    dialogClickListener.onUserServiceAgreement();
                }
            }
        });
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialogClickListener.onPrivacyPolicy();
                }
            }
        });
        //同意
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, agree and disagree taps do nothing, and these buttons cannot
                // close the dialog.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.onAgree();
                }
            }
        });
        //不同意
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.onDisagree();
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public PrivacyDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PrivacyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public PrivacyDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        public void onUserServiceAgreement();

        public void onPrivacyPolicy();

        public void onAgree();

        public void onDisagree();
    }


}
