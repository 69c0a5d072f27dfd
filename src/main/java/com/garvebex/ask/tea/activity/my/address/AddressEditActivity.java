/*
 * Edits an existing delivery address, identified by the "id" extra the screen is started with.
 * start() binds the views and listeners, then getAddress() loads the record and copies each value
 * into both the fields and the views. An unchanged form therefore saves the stored values back.
 * Region picking, location lookup and field checks in onClick() work as when adding. edit() posts
 * the fields, with the stored token and the record id, to addrEdit. On success it returns result
 * code 200 and closes.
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
import com.dordabex.network.entity.AddressInfo;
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

public class AddressEditActivity extends BaseTitleActivity {
    LinearLayout ll_consignee_area, ll_location;
    TextView tv_consignee_area, tv_save;
    Switch switch_default;
    EditText et_consignee_name, et_consignee_mobile, et_consignee_area_detail;

    /**
     * These fields hold the values last loaded or chosen. getAddress fills them from the server,
     * then the region dialog and save overwrite them.
     */
    String contactName, contactPhone, contactAddr, contactAddrDetail,
            mProvince, mCity, mArea, isDefault = "0";
    /**
     * The record id is read from the extras in getAddress and reused by edit, so edit depends on
     * start having run first.
     */
    int id;

    @Override
    public int setContainsLayout() {
        return R.layout.act_address_edit;
    }

    @Override
    public void start() {
        setTitle("编辑地址");

        ll_consignee_area = findViewById(R.id.ll_consignee_area);

        tv_consignee_area = findViewById(R.id.tv_consignee_area);
        ll_consignee_area.setOnClickListener(AddressEditActivity.this);

        ll_location = findViewById(R.id.ll_location);
        ll_location.setOnClickListener(AddressEditActivity.this);

        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(AddressEditActivity.this);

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

        // Loading starts after the switch listener is attached, so setting the switch from the
        // loaded data also goes through that listener.
        getAddress();
    }

    @Override
    public void onClick(View v) {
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
                                // The parts are joined without separators, and the same string
                                // becomes the region label and the contactAddr that is sent.
                                contactAddr = province + city + area;
                                tv_consignee_area.setText(contactAddr);
                            }
                        }).dialog().show();

                break;
            case R.id.ll_location:
                Intent intent = new Intent(AddressEditActivity.this, LocationActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_save:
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
                // This check uses the loaded or picked fields, not the label. It fails with the
                // region prompt until getAddress has filled all three or the user picks a region.
                if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity) || TextUtils.isEmpty(mArea)) {
                    showMsg("请选择所在地区");
                    return;
                }
                contactAddrDetail = et_consignee_area_detail.getText().toString().trim();
                if (TextUtils.isEmpty(contactAddrDetail)) {
                    showMsg("请输入详细地址");
                    return;
                }

                edit();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same contract as when adding: request 100 with result 200 carries the text under
        // "contactAddrDetail".
        if (requestCode == 100 && resultCode == 200) {
            contactAddrDetail = data.getStringExtra("contactAddrDetail");
            et_consignee_area_detail.setText(contactAddrDetail);
        }
    }

    private void getAddress() {
        // The caller must put an int under "id"; Bundle.getInt returns 0 when the key is absent.
        id = getIntent().getExtras().getInt("id");
        // The id is passed to getAddr as a string, and this call carries no token.
        new NetworkSubscribe<ResponseData<AddressInfo>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getAddr(id + ""),
                new ResponseListener<ResponseData<AddressInfo>>() {
                    @Override
                    public void Success(ResponseData<AddressInfo> data) {
                        AddressInfo addressInfo = data.getData();

                        contactName = addressInfo.getContactName();
                        contactPhone = addressInfo.getContactPhone();
                        mProvince = addressInfo.getProvince();
                        mCity = addressInfo.getCity();
                        mArea = addressInfo.getCounty();
                        contactAddr = addressInfo.getContactAddr();
                        contactAddrDetail = addressInfo.getContactAddrDetail();
                        // The default flag arrives as a string and is compared with "1" below.
                        isDefault = addressInfo.getIsDefault();

                        et_consignee_name.setText(contactName);
                        et_consignee_mobile.setText(contactPhone);
                        tv_consignee_area.setText(contactAddr);
                        et_consignee_area_detail.setText(contactAddrDetail);

                        // Only the exact string "1" turns the switch on; any other value leaves it
                        // off.
                        if (isDefault.equals("1")) {
                            switch_default.setChecked(true);
                        } else {
                            switch_default.setChecked(false);
                        }


                    }

                    @Override
                    public void Fail(ApiException e) {

                    }

                    @Override
                    public void Complete() {

                    }
                });
    }

    private void edit() {
        String mToken = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);

        Map<String, String> map = new HashMap<>();
        // userId goes in the body, while the record id is passed as a separate argument to
        // addrEdit.
        map.put("userId", userId);
        map.put("contactName", contactName);
        map.put("contactPhone", contactPhone);
        map.put("province", mProvince);
        map.put("city", mCity);
        map.put("county", mArea);
        map.put("contactAddr", contactAddr);
        map.put("contactAddrDetail", contactAddrDetail);
        map.put("isDefault", isDefault);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().addrEdit(mToken, id + "", body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData data) {
                        showMsg(data.getMsg());
                        // Result code 200 tells the caller the address changed, the same signal
                        // that is sent after adding.
                        setResult(200, new Intent(AddressEditActivity.this, AddressListActivity.class));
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
