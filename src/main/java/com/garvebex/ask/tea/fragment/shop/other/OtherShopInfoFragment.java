/*
 * Fetches one shop by the shopId argument and fills the text fields and two Glide images with it.
 * Tapping either image opens ShowPicActivity with that picture's address. init binds the views and
 * starts getShop. When the request succeeds it stores shopInfo and then calls showShop, which
 * reads it. onClick checks the same field, so both images do nothing until a request succeeds, and
 * without arguments no request is made.
 */
package com.garvebex.ask.tea.fragment.shop.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.ShowPicActivity;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.ShopInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseFragment;

public class OtherShopInfoFragment extends BaseFragment {

    TextView tv_shopType;
    TextView tv_shopName;
    TextView tv_shopArea;
    TextView tv_shopAddress;
    TextView tv_shopPhone;
    ImageView iv_shopLogo;
    ImageView iv_shopFront;

    /**
     * Hold the addresses last passed to Glide; onClick reads shopInfo directly instead.
     */
    String shopLogoImg;
    String shopFrontImg;

    /**
     * Null until getShop succeeds. It is set before showShop runs, because showShop dereferences
     * it.
     */
    ShopInfo shopInfo;

    @Override
    public int setLayout() {
        return R.layout.frag_other_shop_info;
    }

    @Override
    public void init(View view) {
        tv_shopType = view.findViewById(R.id.tv_shopType);
        tv_shopName = view.findViewById(R.id.tv_shopName);
        tv_shopArea = view.findViewById(R.id.tv_shopArea);
        tv_shopAddress = view.findViewById(R.id.tv_shopAddress);
        tv_shopPhone = view.findViewById(R.id.tv_shopPhone);
        iv_shopLogo = view.findViewById(R.id.iv_shopLogo);
        iv_shopFront = view.findViewById(R.id.iv_shopFront);

        // The fragment itself handles these clicks, and onClick tells the two images apart by view
        // id.
        iv_shopLogo.setOnClickListener(this);
        iv_shopFront.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            getShop(arguments.getString("shopId"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Until getShop succeeds there is no picture to show.
        if (shopInfo == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_shopLogo:
                intent = new Intent(getActivity(), ShowPicActivity.class);
                intent.putExtra("pic", shopInfo.getTrademark());
                startActivity(intent);
                break;
            case R.id.iv_shopFront:
                intent = new Intent(getActivity(), ShowPicActivity.class);
                intent.putExtra("pic", shopInfo.getPics());
                startActivity(intent);
                break;
        }
    }

    private void showShop() {
        // Type 0 shows the first label and any other value shows the second.
        tv_shopType.setText(shopInfo.getType() == 0 ? "品牌店" : "零售店");
        tv_shopName.setText(shopInfo.getName());
        // The three parts are joined with no separator, e.g. "A" + "B" + "C" gives "ABC".
        tv_shopArea.setText(shopInfo.getProvince() + shopInfo.getCity() + shopInfo.getCounty());
        tv_shopAddress.setText(shopInfo.getAddress());
        tv_shopPhone.setText(shopInfo.getPhone());
        shopLogoImg = shopInfo.getTrademark();
        // Placeholder and error use the same drawable, so a failed image looks the same as one
        // still loading.
        Glide.with(this)
                .load(shopLogoImg)
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(iv_shopLogo);

        shopFrontImg = shopInfo.getPics();
        Glide.with(this)
                .load(shopFrontImg)
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(iv_shopFront);
    }

    public void getShop(String shopId) {

        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<ResponseData<ShopInfo>> networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .getShopToId(token,shopId), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<ShopInfo> response = (ResponseData<ShopInfo>) data;
                // Stored before showShop because both showShop and onClick read this field.
                shopInfo = response.getData();
                showShop();

            }

            @Override
            public void Fail(ApiException baseException) {
                // On failure shopInfo keeps its previous value, which is null on a first load, and
                // the views are left untouched.
                showMsg(baseException.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }
}
