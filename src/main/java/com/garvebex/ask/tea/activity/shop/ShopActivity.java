/*
 * Dashboard for the logged-in user's shop. init() styles the status bar, binds views and click
 * listeners, then calls getShopDetail. That call loads the shop, shows its name, type and images,
 * and chains into shopBusinessVolume to fill the order count and money totals. The loaded ShopInfo
 * is kept in a field and its id is passed to the tea, order and wallet screens, while the whole
 * object goes to the info screen; those entries do nothing until it has arrived. Returning from
 * the info screen with result code 200 reloads everything.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.ShopBusinessVolumeInfo;
import com.dordabex.network.entity.ShopInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.goodstype.BrandListToShopActivity;
import com.garvebex.ask.tea.activity.my.cash.CashActivity;
import com.garvebex.ask.tea.base.BaseActivity;

public class ShopActivity extends BaseActivity {

    ImageView iv_back, civ_shopLogo, iv_shopFront;
    TextView tv_shopName, tv_shopType, tv_ordersCount, tv_amount, tv_returnDeposit, tv_incomeDeposit;
    /**
     * Null until getShopDetail succeeds; the click handlers check it before using the shop.
     */
    ShopInfo shopInfo;
    ShopBusinessVolumeInfo shopBusinessVolumeInfo;
    LinearLayout ll_shop_tea, ll_shop_order, ll_shop_brand,  ll_shop_infor;
    LinearLayout ll_zhanghu, ll_tixian;

    @Override
    public void init() {

        // From API 23 on, the layout is drawn under a transparent status bar with dark icons;
        // older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        civ_shopLogo = findViewById(R.id.civ_shopLogo);
        iv_shopFront = findViewById(R.id.iv_shopFront);

        tv_shopName = findViewById(R.id.tv_shopName);
        tv_shopType = findViewById(R.id.tv_shopType);
        tv_ordersCount = findViewById(R.id.tv_ordersCount);
        tv_amount = findViewById(R.id.tv_amount);
        tv_returnDeposit = findViewById(R.id.tv_returnDeposit);
        tv_incomeDeposit = findViewById(R.id.tv_incomeDeposit);

        ll_shop_tea = findViewById(R.id.ll_shop_tea);
        ll_shop_tea.setOnClickListener(this);
        ll_shop_order = findViewById(R.id.ll_shop_order);
        ll_shop_order.setOnClickListener(this);
        ll_shop_brand = findViewById(R.id.ll_shop_brand);
        ll_shop_brand.setOnClickListener(this);

        ll_shop_infor = findViewById(R.id.ll_shop_infor);
        ll_shop_infor.setOnClickListener(this);

        ll_zhanghu = findViewById(R.id.ll_zhanghu);
        ll_zhanghu.setOnClickListener(this);

        ll_tixian = findViewById(R.id.ll_tixian);
        ll_tixian.setOnClickListener(this);

        // Starts the two-step load: shop details first, then trading volume once the shop id is
        // known.
        getShopDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_shop_tea:
                //查看我的货源
                if (shopInfo == null) break;
                Intent teaintent = new Intent(this, ShopTeaManagerActivity.class);
                // The numeric id becomes a string by concatenation, so id 15 is sent as "15".
                teaintent.putExtra("shopId", shopInfo.getId() + "");
                startActivity(teaintent);
                break;

            case R.id.ll_shop_order:
                //查看订单
                if (shopInfo == null) break;
                Intent orderIntent = new Intent(this, ShopOrderManagerActivity.class);
                orderIntent.putExtra("shopId", shopInfo.getId() + "");
                startActivity(orderIntent);
                break;

            case R.id.ll_shop_brand:
                //查看我的品牌
                startActivity(new Intent(this, BrandListToShopActivity.class));
                break;

            case R.id.ll_shop_infor:
                if (shopInfo == null) break;
                Intent intent = new Intent(this, ShopInformationActivity.class);
                // ShopInfo is passed whole as an extra, and request code 100 links the returning
                // result to onActivityResult.
                intent.putExtra("shopInfo", shopInfo);
                startActivityForResult(intent, 100);
                break;

            case R.id.ll_zhanghu:
                Intent accountIntent = new Intent(this, CashActivity.class);
                accountIntent.putExtra("from", "account");
                startActivity(accountIntent);
                break;

            case R.id.ll_tixian:
                if (shopInfo == null) break;
                Intent tixianIntent = new Intent(this, ShopWalletActivity.class);
                tixianIntent.putExtra("shopId", shopInfo.getId() + "");
                startActivity(tixianIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 from the info screen triggers a reload; any other result leaves the
        // shown data as it is.
        if (requestCode == 100 && resultCode == 200) {
            getShopDetail();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.act_shop;
    }


    private void showShop(ShopInfo shopinfo) {
        tv_shopName.setText(shopinfo.getName());

        // Type 0 is shown as 品牌店 and every other value as 零售店.
        String type = shopinfo.getType() == 0 ? "品牌店" : "零售店";
        tv_shopType.setText(type);

        // While loading, and if an image fails to load, the preload image is shown for the logo
        // and the shop front.
        Glide.with(this).load(shopinfo.getTrademark()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(civ_shopLogo);
        Glide.with(this).load(shopinfo.getPics()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopFront);
    }

    private void showShopBusinessVolumeInfo(ShopBusinessVolumeInfo shopBusinessVolumeInfo) {
        String payOrderTotal = shopBusinessVolumeInfo.getPayOrderTotal();
        // A missing or empty order count is shown as "0".
        if (TextUtils.isEmpty(payOrderTotal)) payOrderTotal = "0";
        tv_ordersCount.setText(payOrderTotal);

        String amount = shopBusinessVolumeInfo.getAmount();
        // Money values get a ¥ prefix as received, so "12.5" shows as "¥12.5", while an empty or
        // null value shows "¥0.00". The two fields below follow the same rule.
        if (TextUtils.isEmpty(amount)) amount = "¥0.00";
        else amount = "¥" + amount;
        tv_amount.setText(amount);

        String returnDeposit = shopBusinessVolumeInfo.getReturnDeposit();
        if (TextUtils.isEmpty(returnDeposit)) returnDeposit = "¥0.00";
        else returnDeposit = "¥" + returnDeposit;
        tv_returnDeposit.setText(returnDeposit);

        String incomeDeposit = shopBusinessVolumeInfo.getIncomeDeposit();
        if (TextUtils.isEmpty(incomeDeposit)) incomeDeposit = "¥0.00";
        else incomeDeposit = "¥" + incomeDeposit;
        tv_incomeDeposit.setText(incomeDeposit);

    }

    /**
     * 获取店铺信息
     */
    public void getShopDetail() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The stored user id is an Integer that defaults to 0, so with nothing stored the request
        // asks for user "0"; a stored 42 is sent as "42".
        String userId = "" + (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);

        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getShopDetail(token, userId), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData responseData = (ResponseData) o;
                // The field is set before showShop and before the volume call, so the click
                // handlers can use the shop from this point on.
                shopInfo = (ShopInfo) responseData.getData();
                showShop(shopInfo);
                //获取交易量
                shopBusinessVolume(shopInfo.getId() + "");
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
     * 获取店铺交易量
     */
    public void shopBusinessVolume(String shopId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().shopBusinessVolume(token, shopId), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData responseData = (ResponseData) o;
                // The volume payload is wrapped twice: the outer ResponseData's data is itself a
                // ResponseData, whose data is the ShopBusinessVolumeInfo.
                shopBusinessVolumeInfo = (ShopBusinessVolumeInfo) ((ResponseData) responseData.getData()).getData();
                showShopBusinessVolumeInfo(shopBusinessVolumeInfo);
            }

            @Override
            public void Fail(ApiException e) {
                // A failure here only shows the message. The shop details already shown stay in
                // place, and the totals keep their previous text.
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

}
