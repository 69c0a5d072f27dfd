/*
 * Shows a centred update prompt with a close icon, a text area for release notes and an update
 * button. builder() inflates the layout, wires the two clicks and creates the Dialog. setContent,
 * setCancelable, setCanceledOnTouchOutside and show all act on what builder() creates. The close
 * icon only dismisses, while the update button dismisses and then calls the listener's update().
 */
package com.dordabex.customize.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordabex.customize.R;

/**
 * 版本更新dialog
 */
public class VersionUpdateDialog {

    private Context context;
    /**
     * Null until builder() runs.
     */
    private Dialog dialog;

    private ImageView iv_close;
    private TextView tv_updateContent;
    private TextView tv_update;

    private Display display;
    private OnDialogClickListener dialogClickListener;

    /**
     * Call builder() before any other method, including setContent, which writes into a view found
     * there.
     */
    public VersionUpdateDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public VersionUpdateDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_version_update, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        iv_close = view.findViewById(R.id.iv_close);
        tv_updateContent = view.findViewById(R.id.tv_updateContent);
        tv_update = view.findViewById(R.id.tv_update);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying the listener, so callers get no callback when the
                // dialog is closed this way.
                dialog.dismiss();
            }
        });

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, the update button does nothing and the dialog stays open.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.update();
                }
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public VersionUpdateDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public VersionUpdateDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public VersionUpdateDialog setContent(String content) {
        // Replaces the release-notes text. Because setText works on the live view, this can be
        // called before or after show().
        tv_updateContent.setText(content);
        return this;
    }

    public VersionUpdateDialog setDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
        return this;
    }

    public interface OnDialogClickListener {
        //更新
        public void update();
    }


}
