/*
 * Collects a new delivery address and saves it to the server. start() binds the views and sends
 * clicks on the region row, the location row and the save button to onClick(), while the switch
 * keeps isDefault at "1" or "0". The region comes from a CitySelect dialog, and the detail line
 * can be typed or filled from LocationActivity through onActivityResult. Save checks the fields
 * before add() posts them, with the stored token, to addrSave. On success the activity returns
 * result code 200 to its caller and closes.
 */
package com.garvebex.ask.tea.activity.my.address;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.cityselect.CitySelect;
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

public class AddressAddActivity extends BaseTitleActivity {
    LinearLayout ll_consignee_area, ll_location;
    TextView tv_consignee_area, tv_save;
    Switch switch_default;
    EditText et_consignee_name, et_consignee_mobile, et_consignee_area_detail;
    /**
     * Set only by the region dialog; save refuses to continue while any of them is empty.
     */
    String mProvince, mCity, mArea;
    String contactName, contactPhone, contactAddr, contactAddrDetail;
    /**
     * Follows the switch, so an address saved without touching the switch sends "0".
     */
    String isDefault = "0";

    @Override
    public int setContainsLayout() {
        return R.layout.act_address_add;
    }

    @Override
    public void start() {
        setTitle("新增地址");

        ll_consignee_area = findViewById(R.id.ll_consignee_area);

        tv_consignee_area = findViewById(R.id.tv_consignee_area);
        // The activity itself is the click listener, so the region row, the location row and the
        // save button all arrive in onClick below.
        ll_consignee_area.setOnClickListener(AddressAddActivity.this);
        ll_location = findViewById(R.id.ll_location);
        ll_location.setOnClickListener(AddressAddActivity.this);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(AddressAddActivity.this);
        et_consignee_name = findViewById(R.id.et_consignee_name);
        et_consignee_mobile = findViewById(R.id.et_consignee_mobile);
        et_consignee_area_detail = findViewById(R.id.et_consignee_area_detail);

        switch_default = findViewById(R.id.switch_default);
        switch_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own clicks before the ids here are matched.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_consignee_area:
                new CitySelect(this)
                        .setMainColor(Color.RED)
                        .listener(new CitySelect.OnSelectListener() {
                            @Override
                            public void onSelect(String province, String city, String area) {

                                mProvince = province;
                                mCity = city;
                                mArea = area;


                                // The parts are joined with no separator: province "P", city "C"
                                // and area "A" give "PCA". This joined string is sent as
                                // contactAddr alongside the separate province, city and county
                                // fields.
                                contactAddr = province + city + area;

                                tv_consignee_area.setText(province + city + area);

                            }
                        }).dialog().show();

                break;
            case R.id.ll_location:
                Intent intent = new Intent(AddressAddActivity.this, LocationActivity.class);
                // Request code 100 is the value onActivityResult checks to pick up the chosen
                // detail address.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_save:
                // The checks run in this order: name, phone, region, detail. The first failure
                // shows its prompt and returns, so add() is reached only when all four are
                // non-empty.
                contactName = et_consignee_name.getText().toString().trim();
                if (TextUtils.isEmpty(contactName)) {
                    showMsg("请输入收货人姓名");
                    return;
                }
                contactPhone = et_consignee_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(contactPhone)) {
                    showMsg("请输入联系电话");
                    return;
                }
                if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity) || TextUtils.isEmpty(mArea)) {
                    showMsg("请选择所在地区");
                    return;
                }
                contactAddrDetail = et_consignee_area_detail.getText().toString().trim();
                if (TextUtils.isEmpty(contactAddrDetail)) {
                    showMsg("请输入详细地址");
                    return;
                }

                add();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 for request 100 is used. A back press returns a different code and
        // leaves the detail text unchanged.
        if (requestCode == 100 && resultCode == 200) {
            contactAddrDetail = data.getStringExtra("contactAddrDetail");
            // The value is also written into the editor because save rereads the editor; otherwise
            // save would overwrite contactAddrDetail with the old text.
            et_consignee_area_detail.setText(contactAddrDetail);
        }
    }


    private void add() {
        String mToken = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("contactName", contactName);
        map.put("contactPhone", contactPhone);
        map.put("province", mProvince);
        map.put("city", mCity);
        // The area from the picker is sent under the key "county".
        map.put("county", mArea);
        map.put("contactAddr", contactAddr);
        map.put("contactAddrDetail", contactAddrDetail);
        map.put("isDefault", isDefault);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().addrSave(mToken, body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData data) {
                        showMsg(data.getMsg());
                        // Result code 200 is the success signal for the caller. The intent names
                        // the list activity and carries no extras.
                        setResult(200, new Intent(AddressAddActivity.this, AddressListActivity.class));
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
