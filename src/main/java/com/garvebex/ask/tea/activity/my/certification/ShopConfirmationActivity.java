/*
 * Final merchant-onboarding screen: start reads the draft JSON saved by the earlier pages from
 * HomeApplication.sp, and the submit button sends it with the token through shopApply. On success
 * the stored draft is cleared and the settings screen opens; on failure the draft and page stay as
 * they are.
 */
package com.garvebex.ask.tea.activity.my.certification;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.SetActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.ShopCertificationBean;

import okhttp3.RequestBody;

/**
 * 商家入驻 完成认证
 */
public class ShopConfirmationActivity extends BaseTitleActivity {
    TextView tv_content, tv_submit;

    ShopCertificationBean shopCertificationBean;//商家入驻所有字段

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_confirmation;
    }

    @Override
    public void start() {
        setTitle("商家入驻");

        tv_content = findViewById(R.id.tv_content);
        tv_submit = findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(this);

        Gson gson = new Gson();
        String shop = (String) HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, "");
        // The draft is parsed once here; changes saved to the key after this point are not seen
        // until the page restarts.
        shopCertificationBean = gson.fromJson(shop, ShopCertificationBean.class);
        Log.i("商家认证", shop);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit://提交
                shopApply();//商家认证
                break;
        }
    }

    /**
     * 商家认证
     */
    private void shopApply() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        // The bean is serialized again and turned into the request body, so the server receives
        // exactly the fields the earlier pages stored.
        String shopData = new Gson().toJson(shopCertificationBean);
        Log.e("shopCertification-----", shopData);
        RequestBody body = RequestBodyUtils.convertMapToBody(shopData);
        new NetworkSubscribe<ResponseData>().subscribe(
                NetworkManager.getInstance().getRetrofitRxJava().shopApply(token, body),
                new ResponseListener() {
                    @Override
                    public void Success(Object response) {
                        ResponseData responseData = (ResponseData) response;
                        showMsg(responseData.getMsg());
                        // Storing an empty string makes ShopBasicInformationActivity start with a
                        // fresh bean next time, through its isEmpty check.
                        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, "");
                        startActivity(new Intent(ShopConfirmationActivity.this, SetActivity.class));
                        finish();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // Only the server's message is shown; the stored draft is kept so the user
                        // can submit again.
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                }
        );
    }
}
