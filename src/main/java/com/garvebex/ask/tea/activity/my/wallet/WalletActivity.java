/*
 * Shows the signed-in user's wallet balance and leads to the withdrawal and bill screens. start
 * binds the views and click handlers. onResume asks the server for the balance each time the
 * screen comes back to the front, so a balance changed by a finished withdrawal shows on return.
 * The fetched figure is kept in walletMoney and passed to WalletExtractActivity, which checks
 * amounts against it; both screens are opened with type "user".
 */
package com.garvebex.ask.tea.activity.my.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

public class WalletActivity extends BaseTitleActivity {

    TextView tv_wallet, tv_wallet_extract, tv_goto_extract;
    LinearLayout ll_record;

    /**
     * Last balance from the server; it stays 0 until the first successful fetch, so a tap before
     * then sends 0 to the withdrawal screen.
     */
    double walletMoney = 0;

    @Override
    public int setContainsLayout() {
        return R.layout.act_wallet;
    }

    @Override
    public void start() {
        setTitle("我的钱包");
        tv_wallet = findViewById(R.id.tv_wallet);
        tv_wallet_extract = findViewById(R.id.tv_wallet_extract);
        tv_goto_extract = findViewById(R.id.tv_goto_extract);
        ll_record = findViewById(R.id.ll_record);

        tv_goto_extract.setOnClickListener(this);
        ll_record.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWallet();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goto_extract://提现
                Intent intent = new Intent(this, WalletExtractActivity.class);
                intent.putExtra("type", "user");
                intent.putExtra("walletMoney", walletMoney);
                startActivity(intent);
                break;
            case R.id.ll_record://账单
                Intent recordIntent = new Intent(this, WalletRecordActivity.class);
                recordIntent.putExtra("type", "user");
                startActivity(recordIntent);
                break;
        }
    }

    private void getWallet() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletSurplusToUser(token), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData model = (ResponseData) response;
                // The cast unboxes, so the response data must be a Double; the same value fills
                // both text views, and Java renders 200 as "200.0".
                walletMoney = (double) model.getData();
                tv_wallet.setText(walletMoney + "");
                tv_wallet_extract.setText(walletMoney + "");
            }

            // Failures are ignored, leaving the previous figures on screen.
            @Override
            public void Fail(ApiException e) {

            }

            @Override
            public void Complete() {

            }
        });
    }

}
