/*
 * Shows the first account-cancellation screen, whose one handled action is the cancel button
 * opening CancelAccount2Activity for code verification.
 */
package com.garvebex.ask.tea.activity.my.company;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

public class CancelAccountActivity extends BaseTitleActivity {
    TextView tv_content, tv_cancel;

    @Override
    public void start() {
        setTitle("注销账号");
        tv_content = findViewById(R.id.tv_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancelAccountActivity.this, CancelAccount2Activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_cancel_account;
    }
}
