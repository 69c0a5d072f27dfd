/*
 * Shows a shop's wallet balance and the account that withdrawals go to, and links to the withdraw
 * and record screens. start binds the views, reads the shopId extra and fires two independent
 * requests: getShopWallet fills walletMoney and both balance labels, and accountList puts the
 * first saved account into the account label. Tapping the account row opens CashActivity for a
 * result, and the account it returns replaces that label. The balance in walletMoney is forwarded
 * to the withdraw screen, so it reflects the server only after the balance request has succeeded.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AccountInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.cash.CashActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletExtractActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletRecordActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.List;

// 店铺钱包
public class ShopWalletActivity extends BaseTitleActivity {

    TextView tv_wallet,tv_wallet2,tv_goto_extract,tv_record,tv_account;
    LinearLayout ll_account;
    /**
     * Stays 0 until getShopWallet succeeds, so tapping withdraw earlier passes 0 to
     * WalletExtractActivity.
     */
    double walletMoney = 0;
    String shopId;
    @Override
    public void start() {
        setTitle("收入提现");
        tv_wallet = findViewById(R.id.tv_wallet);
        tv_wallet2 = findViewById(R.id.tv_wallet2);
        tv_goto_extract = findViewById(R.id.tv_goto_extract);
        tv_goto_extract.setOnClickListener(this);
        tv_record = findViewById(R.id.tv_record);
        tv_record.setOnClickListener(this);
        ll_account = findViewById(R.id.ll_account);
        ll_account.setOnClickListener(this);
        tv_account = findViewById(R.id.tv_account);
        // The extra goes unchanged into the balance request; if the caller did not set it,
        // getStringExtra yields null.
        shopId = getIntent().getStringExtra("shopId");
        getShopWallet();
        accountList();
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_wallet;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_goto_extract:
                Intent intent = new Intent(this, WalletExtractActivity.class);
                // The withdraw screen gets the type "shop" and the current balance as a double
                // extra; the record screen below gets the same type under the same key.
                intent.putExtra("type","shop");
                intent.putExtra("walletMoney",walletMoney);
                startActivity(intent);
                break;
            case R.id.tv_record:
                Intent recordIntent = new Intent(this, WalletRecordActivity.class);
                recordIntent.putExtra("type","shop");
                startActivity(recordIntent);
                break;
            case R.id.ll_account:
                Intent accountIntent = new Intent(this, CashActivity.class);
                accountIntent.putExtra("from","wallet");
                // Request code 100 is matched in onActivityResult together with result code 200.
                startActivityForResult(accountIntent,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CashActivity returns the picked account with result code 200.
        if (requestCode == 100 && resultCode == 200) {
            AccountInfo info = (AccountInfo) data.getSerializableExtra("AccountInfo");
            tv_account.setText("提现至" + info.getAccountCode());
        }
    }

    // 钱包总额
    private void getShopWallet() {
        // The token is read from the app's shared preferences on every call, with an empty string
        // as the default when none is stored.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletSurplusToShop(token, shopId),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<Double> response = (ResponseData<Double>) data;
                        // The balance is kept for the withdraw intent and also written to both
                        // labels.
                        walletMoney = response.getData();
                        // Concatenating with "" uses Double's string form, so 12.5 shows as "12.5"
                        // and 100 shows as "100.0".
                        tv_wallet.setText(response.getData()+"");
                        tv_wallet2.setText(response.getData()+"");
                    }

                    @Override
                    public void Fail(ApiException e) {
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }

    // 账号列表
    public void accountList(){
        // The user id is stored as an Integer with default 0 and becomes a string by
        // concatenation, e.g. 57 becomes "57".
        String id = ""+(Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().accountList(id,"10","1"),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<PageDataBean<AccountInfo>> response = (ResponseData<PageDataBean<AccountInfo>>) data;
                        List<AccountInfo> ls = response.getData().getData();
                        // An empty list leaves the account label as laid out; otherwise the first
                        // entry of the returned page is shown.
                        if (ls.size() > 0){
                            AccountInfo info = ls.get(0);
                            tv_account.setText("提现至" + info.getAccountCode());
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
}
