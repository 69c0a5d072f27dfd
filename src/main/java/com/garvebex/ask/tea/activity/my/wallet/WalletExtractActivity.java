/*
 * Lets the user ask to withdraw part of the wallet balance to a payout account. start reads the
 * balance and the "type" extra from the launching intent, shows how far the balance is from 200,
 * and fetches the account list, whose first entry becomes the default payout account. Picking
 * another account through CashActivity replaces it in onActivityResult. Either path fills
 * accountCode, accountName, accountTel and cashOutType through setAccountInfo. The apply button
 * checks the typed amount against the balance, then sends those fields to the user or shop
 * endpoint chosen by type.
 */
package com.garvebex.ask.tea.activity.my.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AccountInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.cash.CashActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class WalletExtractActivity extends BaseTitleActivity {

    LinearLayout ll_account;
    EditText et_money;
    TextView tv_account, tv_moneyDesc, tv_apply;

    /**
     * Balance handed over as a double extra; 0 if the extra is missing.
     */
    double walletMoney = 0;
    /**
     * "user" or "shop" selects the cashout endpoint; any other value makes apply do nothing after
     * the amount checks.
     */
    String type;

    @Override
    public int setContainsLayout() {
        return R.layout.act_wallet_extract;
    }

    @Override
    public void start() {
        setTitle("余额提现");
        ll_account = findViewById(R.id.ll_account);
        ll_account.setOnClickListener(this);
        tv_account = findViewById(R.id.tv_account);
        et_money = findViewById(R.id.et_money);
        tv_moneyDesc = findViewById(R.id.tv_moneyDesc);
        tv_apply = findViewById(R.id.tv_apply);
        tv_apply.setOnClickListener(this);

        walletMoney = getIntent().getDoubleExtra("walletMoney", 0);
        type = getIntent().getStringExtra("type");
        // Example: a balance of 150 gives the second message with 50 more needed; 200 or above
        // gives the first.
        if (walletMoney >= 200) {
            tv_moneyDesc.setText("您有" + walletMoney + "余额，可直接提现");
        } else {
            tv_moneyDesc.setText("您有" + walletMoney + "余额，再增加" + (200 - walletMoney) + "可提现");
        }

        accountList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_account:
                Intent intent = new Intent(this, CashActivity.class);
                intent.putExtra("from", "wallet");
                // Request code 100 pairs with the check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_apply:
                String money = et_money.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    showMsg("请输入提现金额");
                    return;
                }
                // The decimal keypad still lets a lone "." through, which parseDouble refuses.
                double amount;
                try {
                    amount = Double.parseDouble(money);
                } catch (NumberFormatException e) {
                    showMsg("请输入提现金额");
                    return;
                }
                // Catches "0" and negative input; anything above zero, such as 0.01, passes.
                if (amount <= 0) {
                    showMsg("提现金额最低0.01元");
                    return;
                }
                // Example: with a balance of 150, 150.5 is rejected and 150 is accepted. The
                // trimmed string, not the parsed double, is what gets sent, so "050" goes out as
                // typed.
                if (amount > walletMoney) {
                    showMsg("当前提现金额不足");
                    return;
                }
                if (type.equals("user")) {
                    cashoutToUser(money);
                } else if (type.equals("shop")) {
                    cashoutToShop(money);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is read, and the intent must then hold an AccountInfo under that
        // key; other results keep the current account.
        if (requestCode == 100 && resultCode == 200) {
            accountInfo = (AccountInfo) data.getSerializableExtra("AccountInfo");
            setAccountInfo();
        }
    }

    AccountInfo accountInfo;
    /**
     * Copied from accountInfo by setAccountInfo; null until an account arrives from the list or
     * the picker, and sent as they are by both cashout methods.
     */
    String accountCode, accountName, accountTel, cashOutType;

    private void setAccountInfo() {
        accountName = accountInfo.getAccountName();
        accountCode = accountInfo.getAccountCode();
        accountTel = accountInfo.getAccountTel();
        cashOutType = accountInfo.getCashOutType();

        // Name and code are joined with no separator.
        tv_account.setText(accountName + accountCode);
    }

    public void accountList() {
        // Stored user id, 0 when none, turned into a string for the query.
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";

        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().accountList(userId, "10", "1"), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData model = (ResponseData) response;
                PageDataBean pageDataBean = (PageDataBean) model.getData();
                List<AccountInfo> data = pageDataBean.getData();
                // An empty list leaves the account fields unset and the label as laid out.
                if (data.size() > 0) {
                    accountInfo = data.get(0);
                    setAccountInfo();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Builds the form from the current account fields and the typed amount with an empty reason,
     * and posts it to the user endpoint. On success it shows the server's message and closes; when
     * WalletActivity launched this screen, its onResume then reloads the balance.
     */
    private void cashoutToUser(String money) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map params = new HashMap<>();
        params.put("accountCode", accountCode);
        params.put("accountName", accountName);
        params.put("accountTel", accountTel);
        params.put("cashOutMoney", money);
        params.put("cashOutType", cashOutType);
        params.put("cashReason", "");
        RequestBody body = RequestBodyUtils.convertMapToBody(params);

        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletSurplusCashoutToUser(token, body), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData model = (ResponseData) response;
                showMsg(model.getMsg());
                finish();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Same form as cashoutToUser, posted to the shop endpoint instead.
     */
    private void cashoutToShop(String money) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map params = new HashMap<>();
        params.put("accountCode", accountCode);
        params.put("accountName", accountName);
        params.put("accountTel", accountTel);
        params.put("cashOutMoney", money);
        params.put("cashOutType", cashOutType);
        params.put("cashReason", "");
        RequestBody body = RequestBodyUtils.convertMapToBody(params);

        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletSurplusCashoutToShop(token, body), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData model = (ResponseData) response;
                showMsg(model.getMsg());
                finish();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

}
