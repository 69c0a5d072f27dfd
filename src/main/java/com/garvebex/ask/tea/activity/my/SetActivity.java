/*
 * Settings screen that opens the account, certification and company screens, stores a
 * recommendation toggle, and logs the user out. start connects the rows to the shared click
 * handler and restores the switch and the certification row from stored preferences. onClick sends
 * each tap on by view id, and the logout tap sends a request whose success clears stored user
 * data, leaves the chat session and goes back to the home screen.
 */
package com.garvebex.ask.tea.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.my.account.AccountActivity;
import com.garvebex.ask.tea.activity.my.certification.ShopBasicInformationActivity;
import com.garvebex.ask.tea.activity.my.company.CompanyActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

/**
 * <p><我的-设置>
 */
public class SetActivity extends BaseTitleActivity {
    LinearLayout ll_account,ll_certification,ll_company;
    TextView tv_logout;
    Switch switch_recommend;

    @Override
    public int setContainsLayout() {
        return R.layout.act_set;
    }

    @Override
    public void start() {
        setTitle("设置");
        ll_account = findViewById(R.id.ll_account);
        // Each row registers this activity as its listener, so taps reach the onClick below.
        ll_account.setOnClickListener(this);
        ll_certification = findViewById(R.id.ll_certification);
        ll_certification.setOnClickListener(this);
        ll_company = findViewById(R.id.ll_company);
        ll_company.setOnClickListener(this);
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(this);
        switch_recommend = findViewById(R.id.switch_recommend);
        // The listener is attached before the saved value is restored at the end of start, so that
        // restore can fire it. It then only writes back the value it just read.
        switch_recommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HomeApplication.sp.put(SharedPreferencesParameter.vivoRecommend, isChecked);
            }
        });
        // The stored type defaults to 1, which shows the certification row. Only type 2 hides it.
        if((int)HomeApplication.sp.get(SharedPreferencesParameter.type, 1)==2){
            ll_certification.setVisibility(View.GONE);
        }else{
            ll_certification.setVisibility(View.VISIBLE);
        }
        // The switch is on by default until the user turns it off.
        boolean vivoRecommend = HomeApplication.sp.get(SharedPreferencesParameter.vivoRecommend, true);
        if(vivoRecommend){
            switch_recommend.setChecked(true);
        }else{
            switch_recommend.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Ids that match no case fall through and do nothing here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_account:
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case R.id.ll_certification:
                startActivity(new Intent(this, ShopBasicInformationActivity.class));
                break;
            case R.id.ll_company:
                startActivity(new Intent(this, CompanyActivity.class));
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout(){
        // The token defaults to an empty string, and the logout request is sent even then.
        String token=HomeApplication.sp.get(SharedPreferencesParameter.token,"");

        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().loginOut(token),
                new ResponseListener() {
                    @Override
                    public void Success(Object o) {
                        ResponseData responseData = (ResponseData) o;
                        showMsg(responseData.getMsg());
                        // User data is cleared and the chat session is left before the home screen
                        // opens. finish then closes this settings screen.
                        HomeApplication.removeUserInfo();
                        HomeApplication.logoutIM();
                        startActivity(new Intent(SetActivity.this, HomeActivity.class));
                        finish();
                    }
                    // On failure no message is shown, the stored user data stays, and the user
                    // remains on this screen.
                    @Override
                    public void Fail(ApiException e) {

                    }
                    @Override
                    public void Complete() {

                    }
                });
    }


}
