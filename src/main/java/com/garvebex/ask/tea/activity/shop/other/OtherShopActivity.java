/*
 * Shows another user's shop: its name, type, logo and front picture, its owner's name and photo,
 * and a two-page ViewPager with a free tab and an info tab. init reads the shopId and userId
 * extras, starts getShop and getShopUser, then builds both fragments with the shop id. The two
 * requests fill shopInfo and userInfo asynchronously, and the owner row and the message button act
 * only once their field is set. Sending a message first resolves the owner's IM id from shopInfo
 * and then opens a conversation through HomeApplication. Tab headers and pager stay in step both
 * ways: a swipe updates the headers, and a header tap updates them and moves the pager.
 */
package com.garvebex.ask.tea.activity.shop.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.ShopInfo;
import com.dordabex.network.entity.Userinfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.PagerFragmentAdapter;
import com.garvebex.ask.tea.base.BaseActivity;
import com.garvebex.ask.tea.fragment.shop.other.OtherShopFreeFragment;
import com.garvebex.ask.tea.fragment.shop.other.OtherShopInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherShopActivity extends BaseActivity {

    ImageView iv_back;
    CircleImageView civ_head;
    CircleImageView civ_shopLogo;
    ImageView iv_shopFront;
    TextView tv_shopName,tv_shopType,tv_name;
    LinearLayout ll_user_info;
    ViewPager vp;
    TextView tv_free,tv_info;
    View view_free, view_info;
    /**
     * Order matters: index 0 is the free fragment and index 1 the info fragment, matching the page
     * positions handled in onPageSelected.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    OtherShopFreeFragment shopFreeFragment;
    OtherShopInfoFragment shopInfoFragment;
    ShopInfo shopInfo;
    Userinfo userInfo;

    //发送消息
    String targetId,targetName,targetPhoto;
    LinearLayout ll_free,ll_info,ll_send_message;

    String shopId,userId;

    @Override
    public void init() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so the full-screen layout with dark status
        // icons over a transparent bar is set only from M on; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Both ids arrive as strings; shopId feeds getShop and the fragments, userId feeds
        // getShopUser.
        shopId = getIntent().getStringExtra("shopId");
        userId = getIntent().getStringExtra("userId");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_shopFront = findViewById(R.id.iv_shopFront);
        civ_shopLogo = findViewById(R.id.civ_shopLogo);
        civ_head = findViewById(R.id.civ_head);
        tv_shopName = findViewById(R.id.tv_shopName);
        tv_shopType = findViewById(R.id.tv_shopType);
        tv_name = findViewById(R.id.tv_name);
        ll_user_info = findViewById(R.id.ll_user_info);
        ll_user_info.setOnClickListener(this);
        ll_send_message = findViewById(R.id.ll_send_message);
        ll_send_message.setOnClickListener(this);

        view_free = findViewById(R.id.view_free);
        view_info = findViewById(R.id.view_info);
        tv_free = findViewById(R.id.tv_free);
        tv_info = findViewById(R.id.tv_info);
        ll_free = findViewById(R.id.ll_free);
        ll_info = findViewById(R.id.ll_info);
        ll_free.setOnClickListener(this);
        ll_info.setOnClickListener(this);

        // Both requests start before the pager is built; their callbacks only touch header views
        // that are already bound above.
        getShop();
        getShopUser();

        // Each fragment gets its own Bundle carrying the same shopId.
        Bundle bundle = new Bundle();
        bundle.putString("shopId",shopId);
        shopFreeFragment = new OtherShopFreeFragment();
        shopFreeFragment.setArguments(bundle);
        fragmentList.add(shopFreeFragment);

        Bundle infoBundle = new Bundle();
        infoBundle.putString("shopId",shopId);
        shopInfoFragment = new OtherShopInfoFragment();
        shopInfoFragment.setArguments(infoBundle);
        fragmentList.add(shopInfoFragment);

        vp = findViewById(R.id.vp);
        vp.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, one per fragment in fragmentList.
                if (position == 0){
                    showFree(true);
                    showInfo(false);
                }else if (position == 1){
                    showFree(false);
                    showInfo(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.act_other_shop;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_free:
                // The headers are set here as well as in onPageSelected, because setCurrentItem on
                // the page already shown does not fire onPageSelected.
                showFree(true);
                showInfo(false);
                vp.setCurrentItem(0);
                break;
            case R.id.ll_info:
                showFree(false);
                showInfo(true);
                vp.setCurrentItem(1);
                break;
            case R.id.ll_user_info:
                // Until getShopUser succeeds the tap does nothing.
                if (userInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, OtherUserActivity.class);
                intent.putExtra("userInfo",userInfo);
                startActivity(intent);
                break;
            case R.id.ll_send_message:
                // Until getShop succeeds the tap does nothing.
                if (shopInfo == null) {
                    return;
                }
                // Name and trademark are stored before the request so the success callback in
                // getReceiveImId can hand them to the conversation.
                targetName = shopInfo.getName();
                targetPhoto = shopInfo.getTrademark();
                getReceiveImId();
                break;
        }
    }

    /**
     * Selected: black text and a visible indicator view; unselected: gray text and an INVISIBLE
     * indicator, which keeps its space so the header does not shift.
     */
    private void showFree(boolean show) {
        if (show){
            tv_free.setTextColor(getResources().getColor(R.color.black));
            view_free.setVisibility(View.VISIBLE);
        }else {
            tv_free.setTextColor(getResources().getColor(R.color.gray));
            view_free.setVisibility(View.INVISIBLE);
        }
    }
    private void showInfo(boolean show) {
        if (show){
            tv_info.setTextColor(getResources().getColor(R.color.black));
            view_info.setVisibility(View.VISIBLE);
        }else {
            tv_info.setTextColor(getResources().getColor(R.color.gray));
            view_info.setVisibility(View.INVISIBLE);
        }
    }

    private void showShop() {
        tv_shopName.setText(shopInfo.getName());
        // Type 0 shows "品牌店"; every other value, e.g. 1, shows "零售店".
        tv_shopType.setText(shopInfo.getType() == 0 ? "品牌店" : "零售店");
        // Glide shows the preload image while loading and again if loading fails; the shop's pics
        // value goes into the front image below in the same way.
        Glide.with(this).load(shopInfo.getTrademark()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(civ_shopLogo);
        Glide.with(this).load(shopInfo.getPics()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopFront);
    }

    private void showUser() {
        tv_name.setText(userInfo.getName());
        Glide.with(this).load(userInfo.getPhoto()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(civ_head);
    }

    //店铺详情
    public void getShop(){
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getShopToId(token, shopId),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<ShopInfo> response = (ResponseData<ShopInfo>) data;
                        // Storing shopInfo enables the message button; showShop then fills the
                        // header from it.
                        shopInfo = response.getData();
                        showShop();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // Shop and owner failures show a message, while IM failures are silent.
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }
    // 店铺用户详情
    private void getShopUser() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getUser(token, userId),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<Userinfo> response = (ResponseData<Userinfo>) data;
                        // Storing userInfo enables the owner row, which forwards this same object
                        // to OtherUserActivity.
                        userInfo = response.getData();
                        showUser();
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

    // 消息对象
    private void getReceiveImId() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The IM id is requested for the user id held in shopInfo, not for the userId extra, made
        // a string by concatenation.
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().imId(token,""+shopInfo.getUserId()),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<String> response = (ResponseData<String>) data;
                        targetId = response.getData();
                        // Opens the conversation with the id just received and the name and photo
                        // set in onClick.
                        HomeApplication.imToConversation(OtherShopActivity.this, targetId, targetName, targetPhoto);
                    }

                    @Override
                    public void Fail(ApiException e) {
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }
}
