/*
 * Shows whether a payment succeeded, read from the isSuccess extra (false when absent), and moves
 * the user on when they tap either the result button or the close menu. Both taps share one
 * branch: on success the isFrom extra picks the next screen, and on failure the order list opens
 * so the user can pay again.
 */
package com.garvebex.ask.tea.activity.cart;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.order.OrderActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

/**
 * 支付结果
 * ClassName CartPayResultActivity
 */
public class CartPayResultActivity extends BaseTitleActivity {
    String isFrom;
    boolean isSuccess;
    ImageView resultImage;
    TextView resultDesc, resultBtn;

    @Override
    public int setContainsLayout() {
        return R.layout.act_cart_pay_result;
    }

    @Override
    public void start() {
        setTitle("支付结果");
        resultImage = findViewById(R.id.resultImage);
        resultDesc = findViewById(R.id.resultDesc);
        resultBtn = findViewById(R.id.resultBtn);
        resultBtn.setOnClickListener(this);
        TextView tv_right_menu = getTvMenu();
        tv_right_menu.setText("关闭");
        tv_right_menu.setOnClickListener(this);

        isFrom = getIntent().getStringExtra("isFrom");
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);

        if (isSuccess) {
            resultImage.setImageResource(R.mipmap.pay_success);
            resultDesc.setText("支付成功");
            resultBtn.setText("完成");
        } else {
            resultImage.setImageResource(R.mipmap.pay_fail);
            resultDesc.setText("支付失败");
            resultBtn.setText("继续付款");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null when isFrom names neither of the two sources checked below; the screen then
        // only finishes.
        Intent starter = null;
        switch (v.getId()) {
            case R.id.resultBtn:
            case R.id.tv_right_menu:
                if (isSuccess) {
                    if (isFrom.equals("CartSubmitActivity")) {
                        starter = new Intent(this, HomeActivity.class);
                    } else if (isFrom.equals("OrderFragment")) {
                        starter = new Intent(this, OrderActivity.class);
                    }
                    // From OrderDetailsActivity: that order's details are still underneath and
                    // reload it on resume, so closing this screen shows it paid.
                    if (starter != null) {
                        startActivity(starter);
                    }
                    // Finishing removes the result screen so back does not return to it.
                    finish();
                } else {
                    // Failure always leads to the order list, whatever isFrom holds.
                    starter = new Intent(this, OrderActivity.class);
                    startActivity(starter);
                    finish();
                }
                break;
        }
    }
}
