/*
 * Shows a shop profile passed in as a serialized ShopInfo and lets the user edit and resubmit it.
 * start binds the views and fills them through showShop. btn_edit flips isEdit, and showEdit
 * switches between read-only and editing. While editing, image taps open a picker:
 * onActivityResult previews the local file, and setPhoto uploads it and stores the returned URL in
 * shopLogoImg or shopFrontImg. Saving runs checkInputData, which copies each valid field into
 * shopInfo. It then calls editShop, which posts the profile and finishes with result 200.
 * shopInfo, the m-region fields and the two image strings are shared by all of these steps.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.ShowPicActivity;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.cityselect.CitySelect;
import com.dordabex.network.entity.ShopInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 商家信息
 */

public class ShopInformationActivity extends BaseTitleActivity {

    TextView tv_shopType;//商家类型
    EditText tv_shopName;//商家名称
    TextView tv_shopArea;//商家所在城市
    TextView tv_shopAddress;//商家详细地址
    EditText tv_shopPhone;//联系电话
    ImageView iv_shopLogo;//商家标志
    ImageView iv_shopLogo_del;
    ImageView iv_shopFront;//商家形象
    ImageView iv_shopFront_del;
    TextView btn_edit;//编辑
    TextView btn_update;//保存

    /**
     * Decides whether taps on the images, region and address open pickers or only preview.
     * btn_edit toggles it, and the title-bar cancel action clears it.
     */
    boolean isEdit = false;

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_information;
    }

    @Override
    public void start() {
        setTitle("商家信息修改");
        tv_shopType = findViewById(R.id.tv_shopType);
        tv_shopName = findViewById(R.id.tv_shopName);
        tv_shopArea = findViewById(R.id.tv_shopArea);
        tv_shopAddress = findViewById(R.id.tv_shopAddress);
        tv_shopPhone = findViewById(R.id.tv_shopPhone);
        iv_shopLogo = findViewById(R.id.iv_shopLogo);
        iv_shopLogo_del = findViewById(R.id.iv_shopLogo_del);
        iv_shopFront = findViewById(R.id.iv_shopFront);
        iv_shopFront_del = findViewById(R.id.iv_shopFront_del);
        btn_edit = findViewById(R.id.btn_edit);
        btn_update = findViewById(R.id.btn_update);

        iv_shopLogo.setOnClickListener(this);
        iv_shopLogo_del.setOnClickListener(this);
        iv_shopFront.setOnClickListener(this);
        iv_shopFront_del.setOnClickListener(this);
        tv_shopArea.setOnClickListener(this);
        tv_shopAddress.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_update.setOnClickListener(this);

        // The caller must supply the "shopInfo" extra, because showShop reads its fields right
        // away.
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("shopInfo");
        showShop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_shopLogo:
                // In edit mode this opens a single-image picker, with the camera allowed and
                // cropping off, under request code chooseshopLogo. Otherwise it shows the saved
                // trademark full screen.
                if (isEdit) {
                    ImageSelector.builder()
                            .useCamera(true)
                            .setCrop(false)
                            .setCropRatio(1)
                            .setSingle(true)
                            .canPreview(true)
                            .start(this, chooseshopLogo);
                } else {
                    Intent intent = new Intent(this, ShowPicActivity.class);
                    intent.putExtra("pic", shopInfo.getTrademark());
                    startActivity(intent);
                }
                break;
            case R.id.iv_shopLogo_del:
                // Setting shopLogoImg to "" makes checkInputData refuse to save until a new logo
                // has been uploaded.
                iv_shopLogo_del.setVisibility(View.GONE);
                iv_shopLogo.setImageResource(R.mipmap.icon_add1);
                shopLogoImg = "";
                break;
            case R.id.iv_shopFront:
                // Mirrors the logo branch, using request code chooseshopFront and the saved pics
                // value.
                if (isEdit) {
                    ImageSelector.builder()
                            .useCamera(true)
                            .setCrop(false)
                            .setCropRatio(1)
                            .setSingle(true)
                            .canPreview(true)
                            .start(this, chooseshopFront);
                } else {
                    Intent intent = new Intent(this, ShowPicActivity.class);
                    intent.putExtra("pic", shopInfo.getPics());
                    startActivity(intent);
                }
                break;
            case R.id.iv_shopFront_del:
                iv_shopFront_del.setVisibility(View.GONE);
                iv_shopFront.setImageResource(R.mipmap.icon_add1);
                // Clearing shopFrontImg blocks saving in the same way as removing the logo.
                shopFrontImg = "";
                break;
            case R.id.tv_shopArea:
                if (isEdit) {
                    // Province, city and area are kept as separate fields, and the label only
                    // shows them joined. checkInputData checks the label for emptiness but writes
                    // the three fields into shopInfo.
                    new CitySelect(this)
                            .setMainColor(Color.RED)
                            .listener(new CitySelect.OnSelectListener() {
                                @Override
                                public void onSelect(String province, String city, String area) {
                                    mProvince = province;
                                    mCity = city;
                                    mArea = area;
                                    tv_shopArea.setText(mProvince + mCity + mArea);
                                }
                            }).dialog().show();
                }
                break;
            case R.id.tv_shopAddress:
                if (isEdit) {
                    // onActivityResult handles request 100 only when LocationActivity returns
                    // result code 200 with a "shopAddress" extra.
                    startActivityForResult(new Intent(this, LocationActivity.class), 100);
                }
                break;
            case R.id.btn_edit:
                isEdit = !isEdit;
                showEdit();
                break;
            case R.id.btn_update:
                checkInputData();
                break;
        }
    }

    /**
     * These request codes tell the two picker results apart. setPhoto also receives them so the
     * upload response goes back to the right image.
     */
    int chooseshopLogo = 110;
    int chooseshopFront = 111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is checked before the request code, so the custom result 200 from the address
        // screen reaches the else branch instead. Example: request 100 with result 200 sets the
        // address text, while request 110 with RESULT_OK reads "select_result".
        if (RESULT_OK == resultCode) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // The picker runs in single-select mode, so only the first path is used.
            String path = images.get(0);
            if (requestCode == chooseshopLogo) {
                // The local file is previewed at once, and setPhoto replaces it with the uploaded
                // URL on success or with the add icon on failure.
                Glide.with(this).load(path).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopLogo);
                setPhoto(requestCode, path);
            } else if (requestCode == chooseshopFront) {
                Glide.with(this).load(path).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopFront);
                setPhoto(requestCode, path);
            }
        } else if (requestCode == 100 && resultCode == 200) {
            String shopAddress = data.getStringExtra("shopAddress");
            tv_shopAddress.setText(shopAddress);
        }
    }

    ShopInfo shopInfo;
    String mProvince;
    String mCity;
    String mArea;
    String shopLogoImg;
    String shopFrontImg;

    /**
     * Type 0 is shown as a brand shop, and any other value as a retail shop. This method also
     * resets the region fields and both image strings from shopInfo, so calling it throws away any
     * edits not yet copied there.
     */
    private void showShop() {
        tv_shopType.setText(shopInfo.getType() == 0 ? "品牌店" : "零售店");
        tv_shopName.setText(shopInfo.getName());
        mProvince = shopInfo.getProvince();
        mCity = shopInfo.getCity();
        mArea = shopInfo.getCounty();
        tv_shopArea.setText(mProvince + mCity + mArea);
        tv_shopAddress.setText(shopInfo.getAddress());
        tv_shopPhone.setText(shopInfo.getPhone());
        shopLogoImg = shopInfo.getTrademark();
        Glide.with(this).load(shopLogoImg).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopLogo);
        shopFrontImg = shopInfo.getPics();
        Glide.with(this).load(shopFrontImg).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopFront);
    }

    /**
     * Fields are checked in order: name, logo, storefront, region, address, phone. The first empty
     * one shows a message and returns without sending anything. Each value that passes is written
     * into shopInfo before the next check, so a save that stops partway still leaves the earlier
     * fields updated. Example: a name of "  " trims to "" and stops at the first check.
     */
    private void checkInputData() {
        //店铺名称
        String shopName = tv_shopName.getText().toString().trim();
        if (TextUtils.isEmpty(shopName)) {
            showMsg("请输入商家名称");
            return;
        }
        shopInfo.setName(shopName);
        //商店标志
        if (TextUtils.isEmpty(shopLogoImg)) {
            showMsg("请添加商家标志");
            return;
        }
        shopInfo.setTrademark(shopLogoImg);
        //商店形象
        if (TextUtils.isEmpty(shopFrontImg)) {
            showMsg("请添加商家形象");
            return;
        }
        shopInfo.setPics(shopFrontImg);
        //所在城市
        String shopArea = tv_shopArea.getText().toString().trim();
        if (TextUtils.isEmpty(shopArea)) {
            showMsg("请选择省份城市");
            return;
        }
        shopInfo.setProvince(mProvince);
        shopInfo.setCity(mCity);
        shopInfo.setCounty(mArea);
        //详细地址
        String shopAddress = tv_shopAddress.getText().toString().trim();
        if (TextUtils.isEmpty(shopAddress)) {
            showMsg("请输入详细地址");
            return;
        }
        shopInfo.setAddress(shopAddress);
        //联系电话
        String shopPhone = tv_shopPhone.getText().toString().trim();
        if (TextUtils.isEmpty(shopPhone)) {
            showMsg("请输入联系电话");
            return;
        }
        shopInfo.setPhone(shopPhone);

        // Only runs once all six checks have passed.
        editShop();

    }

    //upload
    private void setPhoto(final int requestCode, String uri) {
        // The token comes from shared preferences and defaults to "" when none is stored. The file
        // is sent as a multipart part named "file" that carries its own file name.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        File file = new File(uri);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        NetworkSubscribe networkSubscribe = new NetworkSubscribe<ResponseData>();
        // requestCode is captured as final so the callback can choose which image field to update.
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, body), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData responseData) {
                if (requestCode == chooseshopLogo) {
                    // The response data is cast to a String and kept as the image URL that
                    // editShop will later send.
                    shopLogoImg = (String) responseData.getData();
                    iv_shopLogo_del.setVisibility(View.VISIBLE);
                    Glide.with(ShopInformationActivity.this).load(shopLogoImg).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopLogo);
                } else if (requestCode == chooseshopFront) {
                    shopFrontImg = (String) responseData.getData();
                    iv_shopFront_del.setVisibility(View.VISIBLE);
                    Glide.with(ShopInformationActivity.this).load(shopFrontImg).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_shopFront);
                }
            }

            @Override
            public void Fail(ApiException apiException) {
                showMsg(apiException.getDisplayMessage());
                // A failed upload clears the image string and shows the add icon again, so the
                // same image can't be saved by mistake.
                if (requestCode == chooseshopLogo) {
                    iv_shopLogo_del.setVisibility(View.GONE);
                    iv_shopLogo.setImageResource(R.mipmap.icon_add1);
                    shopLogoImg = "";
                } else if (requestCode == chooseshopFront) {
                    iv_shopFront_del.setVisibility(View.GONE);
                    iv_shopFront.setImageResource(R.mipmap.icon_add1);
                    shopFrontImg = "";
                }
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Switches between the two modes; the read-only branch calls showShop so the views return to
     * the stored values.
     */
    private void showEdit() {
        if (isEdit) {
            TextView tvMenu = getTvMenu();
            tvMenu.setText("取消");
            // The title-bar menu becomes a cancel action. It clears isEdit, hides itself and
            // re-enters this method so the read-only branch runs.
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEdit = false;
                    tvMenu.setVisibility(View.GONE);
                    showEdit();
                }
            });

            // Only the name and phone inputs are enabled here. The region, address and image taps
            // are gated by isEdit in onClick instead.
            tv_shopName.setEnabled(true);
            tv_shopPhone.setEnabled(true);
            iv_shopLogo_del.setVisibility(View.VISIBLE);
            iv_shopFront_del.setVisibility(View.VISIBLE);
            btn_edit.setVisibility(View.GONE);
            btn_update.setVisibility(View.VISIBLE);
        } else {
            showShop();

            tv_shopName.setEnabled(false);
            tv_shopPhone.setEnabled(false);
            iv_shopLogo_del.setVisibility(View.GONE);
            iv_shopFront_del.setVisibility(View.GONE);
            btn_edit.setVisibility(View.VISIBLE);
            btn_update.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request from shopInfo after checkInputData has filled it. The phone is sent under
     * the key "shopTel", and companyType is passed through without change. The shop type is not
     * included in the request.
     */
    public void editShop() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map request = new HashMap();
        request.put("name", shopInfo.getName());
        request.put("companyType", shopInfo.getCompanyType());
        request.put("shopTel", shopInfo.getPhone());
        request.put("trademark", shopInfo.getTrademark());
        request.put("pics", shopInfo.getPics());
        request.put("province", shopInfo.getProvince());
        request.put("county", shopInfo.getCounty());
        request.put("city", shopInfo.getCity());
        request.put("address", shopInfo.getAddress());
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(request);

        NetworkSubscribe networkSubscribe = new NetworkSubscribe<ResponseData>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().editShop(token, requestBody), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData responseData) {
                // The custom result code 200 tells the calling screen that the shop was updated.
                setResult(200, new Intent());
                finish();
            }

            @Override
            public void Fail(ApiException apiException) {
                // On failure only a message is shown; the screen stays in edit mode with the
                // user's input kept.
                showMsg(apiException.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

}
