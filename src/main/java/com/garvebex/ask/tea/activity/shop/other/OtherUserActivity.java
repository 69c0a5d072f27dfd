/*
 * Shows another user's profile from a Userinfo passed in the intent, with a free tab and a test
 * tab in a ViewPager. init binds the views, shows the user at once and builds both fragments with
 * the user's id. For type 2 users showUser also reveals a shop row and starts getShopDetail, whose
 * result lets that row open OtherShopActivity in place of this screen. The message button resolves
 * the user's IM id and then opens a conversation through HomeApplication. Headers and pager are
 * kept in step both ways: swipes update the headers, and header taps update them and move the
 * pager.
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
import com.garvebex.ask.tea.fragment.shop.other.OtherUserFreeFragment;
import com.garvebex.ask.tea.fragment.shop.other.OtherUserTestFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherUserActivity extends BaseActivity {

    ImageView iv_back;
    ImageView civ_photo,iv_gender;
    TextView tv_name,tv_address,tv_profile;
    View view_line,view_free,view_test;
    LinearLayout ll_shop;
    ViewPager vp;
    TextView tv_free,tv_test;
    List<Fragment> fragmentList = new ArrayList<>();
    OtherUserFreeFragment freeFragment;
    OtherUserTestFragment testFragment;
    /**
     * Set only by getShopDetail, which runs only for type 2 users; while it is null the shop row
     * does nothing.
     */
    ShopInfo shopInfo;
    Userinfo userInfo;
    //发送消息
    String targetId,targetName,targetPhoto;
    LinearLayout ll_free,ll_test,ll_send_message;

    @Override
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        tv_profile = findViewById(R.id.tv_profile);
        civ_photo = findViewById(R.id.civ_photo);
        iv_gender = findViewById(R.id.iv_gender);
        view_line = findViewById(R.id.view_line);
        ll_shop = findViewById(R.id.ll_shop);
        ll_shop.setOnClickListener(this);
        ll_send_message = findViewById(R.id.ll_send_message);
        ll_send_message.setOnClickListener(this);
        view_free = findViewById(R.id.view_free);
        view_test = findViewById(R.id.view_test);
        tv_free = findViewById(R.id.tv_free);
        tv_test = findViewById(R.id.tv_test);
        ll_free = findViewById(R.id.ll_free);
        ll_test = findViewById(R.id.ll_test);
        ll_free.setOnClickListener(this);
        ll_test.setOnClickListener(this);
        // The caller must put a Userinfo under "userInfo", as OtherShopActivity does; showUser and
        // both bundles read it immediately.
        userInfo = (Userinfo) getIntent().getSerializableExtra("userInfo");
        // Runs after every view is bound because it writes to them and may start getShopDetail.
        showUser();

        Bundle bundle = new Bundle();
        // The numeric id becomes a string by concatenation, e.g. 42 becomes "42", and each
        // fragment receives it in its own Bundle.
        bundle.putString("userId",userInfo.getId()+"");
        freeFragment = new OtherUserFreeFragment();
        freeFragment.setArguments(bundle);
        fragmentList.add(freeFragment);

        Bundle testBundle = new Bundle();
        testBundle.putString("userId",userInfo.getId()+"");
        testFragment = new OtherUserTestFragment();
        testFragment.setArguments(testBundle);
        fragmentList.add(testFragment);

        vp = findViewById(R.id.vp);
        vp.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the free fragment and 1 the test fragment, the order they were
                // added to fragmentList.
                if (position == 0){
                    showFree(true);
                    showtest(false);
                }else if (position == 1){
                    showFree(false);
                    showtest(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.act_other_user;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_free:
                // Headers are set directly because setCurrentItem to the page already shown does
                // not fire onPageSelected.
                showFree(true);
                showtest(false);
                vp.setCurrentItem(0);
                break;
            case R.id.ll_test:
                showFree(false);
                showtest(true);
                vp.setCurrentItem(1);
                break;
            case R.id.ll_shop:
                // Until getShopDetail succeeds the tap does nothing.
                if (shopInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, OtherShopActivity.class);
                // Both ids go as strings, the form OtherShopActivity reads back with
                // getStringExtra.
                intent.putExtra("shopId",""+shopInfo.getId());
                intent.putExtra("userId",""+userInfo.getId());
                startActivity(intent);
                // Finishing removes this profile from the back stack, so going back from the shop
                // screen skips it.
                finish();
                break;
            case R.id.ll_send_message:
                // userInfo was read in init, so unlike the shop row this button does not wait for
                // any request.
                targetName = userInfo.getName();
                targetPhoto = userInfo.getPhoto();
                getReceiveImId();
                break;
        }
    }

    private void showUser(){
        tv_name.setText(userInfo.getName());
        tv_address.setText(userInfo.getAddr());
        tv_profile.setText(userInfo.getProfile());
        Glide.with(this).load(userInfo.getPhoto()).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(civ_photo);
        // Sex is compared as a string: "0" shows the girl icon, any other value the boy icon.
        if (userInfo.getSex().equals("0")){
            iv_gender.setImageResource(R.mipmap.ic_girl);
        }else {
            iv_gender.setImageResource(R.mipmap.ic_boy);
        }
        // Only type 2 shows the shop row and divider and fetches the shop; other types hide both
        // with GONE so they take no space.
        if(userInfo.getType() == 2){
            ll_shop.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            getShopDetail();
        }else {
            ll_shop.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
    }

    private void showFree(boolean show) {
        if (show){
            tv_free.setTextColor(getResources().getColor(R.color.black));
            view_free.setVisibility(View.VISIBLE);
        }else {
            tv_free.setTextColor(getResources().getColor(R.color.gray));
            view_free.setVisibility(View.INVISIBLE);
        }
    }
    private void showtest(boolean show) {
        if (show){
            tv_test.setTextColor(getResources().getColor(R.color.black));
            view_test.setVisibility(View.VISIBLE);
        }else {
            tv_test.setTextColor(getResources().getColor(R.color.gray));
            view_test.setVisibility(View.INVISIBLE);
        }
    }

    public void getShopDetail(){
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The shop is looked up by this user's id, not by a shop id.
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getShopDetail(token, ""+userInfo.getId()),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<ShopInfo> response = (ResponseData<ShopInfo>) data;
                        // No view changes here; the result only enables the shop row's click.
                        shopInfo = response.getData();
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
        // The IM id is requested for this user's id; on success the conversation opens with the
        // name and photo set in onClick.
        new NetworkSubscribe().subscribe(NetworkManager.getInstance().getRetrofitRxJava().imId(token,""+userInfo.getId()),
                new ResponseListener() {
                    @Override
                    public void Success(Object data) {
                        ResponseData<String> response = (ResponseData<String>) data;
                        targetId = response.getData();

                        HomeApplication.imToConversation(OtherUserActivity.this, targetId, targetName, targetPhoto);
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
