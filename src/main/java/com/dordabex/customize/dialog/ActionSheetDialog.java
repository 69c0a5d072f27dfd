/*
 * A bottom sheet of text options with a cancel row under them. builder must run before
 * setCancelable, setCanceledOnTouchOutside and show, because it creates the Dialog they use.
 * addSheetItem can come before or after builder, since show turns the stored items into rows only
 * at that point. A tap on a row dismisses the sheet and then reports the row's index to its
 * listener; the cancel row only dismisses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.customize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项列表dialog，最下面是取消
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;

    private LinearLayout ll_sheet_content;
    private TextView tv_sheet_cancel;

    private Display display;
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is kept so builder can size the sheet to the screen width.
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheetDialog builder() {
        // The root is inflated with no parent, and the line below sets its minimum width to the
        // full display width so the sheet spans the screen.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_action_sheet, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        ll_sheet_content = view.findViewById(R.id.ll_sheet_content);
        tv_sheet_cancel = view.findViewById(R.id.tv_sheet_cancel);

        tv_sheet_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y at 0 pins the window to the bottom-left corner with no
        // offset.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Items show in the order added; which is the item's index from 0.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        // Only stores the item, which is why this can be called before builder; the rows are built
        // in show.
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 添加选项条目
     */
    private void setSheetItems() {
        // Each row is 50dp high, converted to pixels once for all rows.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < sheetItemList.size(); i++) {
            // The index is copied into a final local so each click listener reports its own row's
            // position.
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i);

            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            // Every item needs a SheetItemColor, whose colour resource sets the row's text colour.
            textView.setTextColor(context.getResources().getColor(sheetItem.color.colorRes));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs. An item with a null
                    // listener only closes the sheet.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            ll_sheet_content.addView(textView);
        }
    }

    public void show() {
        // Rows are added to ll_sheet_content here, just before the dialog appears.
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * The only colour option; its resource id is what setSheetItems passes to getColor.
         */
        Blue(R.color.blue);

        private int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }
}
