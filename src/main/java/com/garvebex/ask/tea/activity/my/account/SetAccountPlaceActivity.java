/*
 * Shows a region picker and saves the chosen region as the user's address as soon as it is
 * selected; there is no separate save button. start() embeds the WorldSelect view in ll_container
 * and passes each selection to edit(). edit() posts it as the "addr" field to the edit endpoint,
 * with the stored token and userId. On success the same string is stored under userAddress and the
 * screen closes. On failure the error message is shown and the picker stays open for another try.
 */
package com.garvebex.ask.tea.activity.my.account;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.wordselect.WorldSelect;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class SetAccountPlaceActivity extends BaseTitleActivity {
    LinearLayout ll_container;

    @Override
    public int setContainsLayout() {
        return R.layout.act_set_account_place;
    }

    @Override
    public void start() {
        setTitle("选择地区");
        ll_container = findViewById(R.id.ll_container);

        WorldSelect select = new WorldSelect(this).setMainColor(Color.RED);
        select.listener(new WorldSelect.OnSelectListener() {
            @Override
            public void onSelect(String province, String city, String district, String street) {
                // The four parts are joined with two spaces each. trim only strips outer
                // whitespace: with district and street empty, "A"+"  "+"B"+"  "+""+"  "+"" gives
                // "A  B    ", which becomes "A  B", and the inner gap stays.
                String place = province + "  " + city + "  " + district + "  " + street;
                place = place.trim();
                edit(place);
            }
        });

        ll_container.addView(select.getView());
    }


    private void edit(String place) {
        String mToken = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);


        Map<String, String> map = new HashMap<>();
        map.put("addr", place);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().edit(mToken, userId, body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData data) {
                        // Stores exactly the trimmed string that was sent, so the local value
                        // matches what the server accepted.
                        HomeApplication.sp.put(SharedPreferencesParameter.userAddress, place);
                        showMsg(data.getMsg());

                        finish();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                }
        );
    }
}
