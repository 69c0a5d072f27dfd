/*
 * Adds a report button to the RongIM conversation screen's title bar. Tapping it opens a report
 * dialog. On submit, the target id and the entered text are appended to a JSON list kept in shared
 * preferences under the report key, a confirmation toast is shown and the screen closes. The
 * stored list is read, extended and written back in one pass, so earlier reports are kept.
 */
package com.garvebex.ask.tea.activity.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.customize.dialog.DisLikeReportDialog;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.entity.ReportBusinessBean;

import io.rong.imkit.conversation.RongConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class MyConversationActivity extends RongConversationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the inherited mTitleBar exists before it is changed
        // below.
        super.onCreate(savedInstanceState);
        mTitleBar.setRightVisible(true);
        mTitleBar.getRightView().setText("举报");
        mTitleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DisLikeReportDialog(MyConversationActivity.this).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .setDialogClickListener(new DisLikeReportDialog.OnDialogClickListener() {
                            @Override
                            public void report(String content) {
                                //举报逻辑
                                String bizs = (String) HomeApplication.sp.get(SharedPreferencesParameter.reportBusiness, "");
                                List<ReportBusinessBean> reportBusinessList = new ArrayList<>();
                                Gson gson = new Gson();
                                if (!TextUtils.isEmpty(bizs)) {
                                    // The TypeToken keeps the element type ReportBusinessBean;
                                    // parsing into a plain List class would give untyped maps.
                                    reportBusinessList = gson.fromJson(bizs, new TypeToken<List<ReportBusinessBean>>() {
                                    }.getType());
                                }
                                // mTargetId comes from the parent conversation screen. For
                                // example, a stored list of one entry becomes two entries here and
                                // is then serialised back whole.
                                reportBusinessList.add(new ReportBusinessBean(mTargetId, content));
                                bizs = gson.toJson(reportBusinessList);
                                HomeApplication.sp.put(SharedPreferencesParameter.reportBusiness, bizs);
                                ToastUtils.showToast(MyConversationActivity.this, "已收到举报！");
                                // The conversation closes right after the report is saved.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
