/*
 * Collects the first page of a merchant onboarding form: merchant type, name, logo and storefront
 * images, province/city/district, detailed address and phone. One ShopCertificationBean is the
 * shared draft. It is parsed from JSON in HomeApplication.sp when the screen starts, or created
 * empty, and then text watchers, click handlers, the region dialog and the upload callbacks all
 * write into it. A picked image is shown from its local path, uploaded through fileUpload, and the
 * string the server returns replaces the path in the bean. The next-step button validates the
 * fields in order, saves the bean as JSON under the same key and opens
 * ShopSubjectInformationActivity; pressing back saves the draft as well.
 */
package com.garvebex.ask.tea.activity.my.certification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.cityselect.CitySelect;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.ShopCertificationBean;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 商家入驻 基础信息
 */
public class ShopBasicInformationActivity extends BaseTitleActivity {
    ImageView iv_chooseBrand, iv_chooseSales, iv_shopLogo_del, iv_shopFront_del;
    ImageView iv_shopLogo, iv_shopFront;
    LinearLayout ll_shopArea, ll_location;
    TextView tv_shopArea, tv_nextStep;
    EditText et_shopName, et_shopAddress, et_shopPhone;
    RelativeLayout rl_request_permission;

    /**
     * Empty until a type is tapped or restored from the draft; checkInputData refuses to continue
     * while it is empty.
     */
    String shopChoose = "";//1品牌商家 2传统零售
    /**
     * Hold the strings returned by the upload service (or restored from the draft), not local file
     * paths; an empty value means no image, and checkInputData tests these fields rather than the
     * ImageViews.
     */
    String shopLogoImg, shopFrontImg;//商家Logo图片 商家外观图片
    /**
     * Set either by showShopData or by the region dialog, and copied into the bean's province,
     * city and county by checkInputData.
     */
    String mProvince, mCity, mArea;//省 市 区
    /**
     * Written only inside the region dialog callback as the three names joined without separators.
     */
    String shopArea;//商家地址
    /**
     * Filled from the "shopAddress" extra when the location page returns.
     */
    String shopAddress;//商家地址
    ShopCertificationBean shopCertificationBean;//商家入驻所有字段

    /**
     * Request codes passed to ImageSelector and handed back to onActivityResult and setPhoto,
     * which use them to decide which image slot (logo 110, storefront 111) is updated; they must
     * stay distinct from 100 (location) and 101.
     */
    int chooseshopLogo = 110;//商家Logo图片
    int chooseshopFront = 111;//商家外观图片
    /**
     * Used when opening the next page, so that coming back with RESULT_CANCELED reloads the draft
     * from storage.
     */
    int refreshShopData = 101;//返回本页面刷新商家数据

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_basic_information;
    }

    @Override
    public void start() {
        setTitle("商家入驻");
        iv_chooseBrand = findViewById(R.id.iv_chooseBrand);
        iv_chooseSales = findViewById(R.id.iv_chooseSales);
        iv_shopLogo = findViewById(R.id.iv_shopLogo);
        iv_shopLogo_del = findViewById(R.id.iv_shopLogo_del);
        iv_shopFront = findViewById(R.id.iv_shopFront);
        iv_shopFront_del = findViewById(R.id.iv_shopFront_del);
        ll_shopArea = findViewById(R.id.ll_shopArea);
        ll_location = findViewById(R.id.ll_location);

        et_shopName = findViewById(R.id.et_shopName);
        //商家地区
        tv_shopArea = findViewById(R.id.tv_shopArea);
        et_shopAddress = findViewById(R.id.et_shopAddress);
        et_shopPhone = findViewById(R.id.et_shopPhone);
        tv_nextStep = findViewById(R.id.tv_nextStep);
        rl_request_permission = findViewById(R.id.rl_request_permission);

        // Every clickable view is routed to onClick below, which switches on the view id.
        iv_chooseBrand.setOnClickListener(this);
        iv_chooseSales.setOnClickListener(this);

        iv_shopLogo.setOnClickListener(this);
        iv_shopLogo_del.setOnClickListener(this);
        iv_shopFront.setOnClickListener(this);
        iv_shopFront_del.setOnClickListener(this);
        ll_shopArea.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        tv_nextStep.setOnClickListener(this);

        //缓存的商家入驻数据
        String shopData = (String) HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, "");
        // The empty-string default means no draft was saved, so a blank bean is created; otherwise
        // the saved JSON is parsed and pushed back into the views.
        if (TextUtils.isEmpty(shopData)) {
            shopCertificationBean = new ShopCertificationBean();
        } else {
            Gson gson = new Gson();
            shopCertificationBean = gson.fromJson(shopData, ShopCertificationBean.class);

            showShopData();
        }

        // Watchers are attached only after the restore, so the setText calls in showShopData do
        // not feed back into the bean, which already holds those values.
        editListener();
    }

    /**
     * 回显数据
     */
    private void showShopData() {
        // Selects the radio icon that matches the saved type; any value other than "1" or "2"
        // leaves both icons as the layout defines them.
        shopChoose = shopCertificationBean.getType();
        if (shopChoose.equals("1")) {
            iv_chooseBrand.setImageResource(R.mipmap.ic_login_select_black);
            iv_chooseSales.setImageResource(R.mipmap.ic_login_not_select);
        } else if (shopChoose.equals("2")) {
            iv_chooseBrand.setImageResource(R.mipmap.ic_login_not_select);
            iv_chooseSales.setImageResource(R.mipmap.ic_login_select_black);
        }

        String name = shopCertificationBean.getName();
        if (!TextUtils.isEmpty(name)) {
            et_shopName.setText(name);
        }

        // The saved value is the uploaded image address, so Glide loads it directly and the delete
        // button is shown again.
        shopLogoImg = shopCertificationBean.getTrademark();
        if (!TextUtils.isEmpty(shopLogoImg)) {
            iv_shopLogo_del.setVisibility(View.VISIBLE);
            Glide.with(ShopBasicInformationActivity.this).load(shopLogoImg)
                    .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                    .into(iv_shopLogo);
        }

        shopFrontImg = shopCertificationBean.getPics();
        if (!TextUtils.isEmpty(shopFrontImg)) {
            iv_shopFront_del.setVisibility(View.VISIBLE);
            Glide.with(ShopBasicInformationActivity.this).load(shopFrontImg)
                    .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                    .into(iv_shopFront);
        }

        // Province, city and district are joined without separators, e.g. A + B + C shows "ABC";
        // checkInputData later uses this text only to test that a region is present.
        mProvince = shopCertificationBean.getProvince();
        mCity = shopCertificationBean.getCity();
        mArea = shopCertificationBean.getCounty();
        tv_shopArea.setText(mProvince + mCity + mArea);

        String address = shopCertificationBean.getAddress();
        if (!TextUtils.isEmpty(address)) {
            et_shopAddress.setText(address);
        }

        String phone = shopCertificationBean.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            et_shopPhone.setText(phone);
        }
    }

    /**
     * Copies every trimmed edit straight into the bean, so pressing back (which serializes the
     * bean) keeps partly typed text even though checkInputData never ran.
     */
    private void editListener() {
        et_shopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shopCertificationBean.setName(s.toString().trim());
            }
        });

        et_shopAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shopCertificationBean.setAddress(s.toString().trim());
            }
        });

        et_shopPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shopCertificationBean.setPhone(s.toString().trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Serializes the whole draft, empty fields included, under the shared key before
            // finishing, so reopening this screen restores it.
            case R.id.iv_back://返回
                String data = new Gson().toJson(shopCertificationBean);
                HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, data);

                finish();
                break;
            // The choice takes effect at once: the type is written to both shopChoose and the
            // bean, and the icons are swapped.
            case R.id.iv_chooseBrand://选择品牌代理
                shopChoose = "1";
                iv_chooseBrand.setImageResource(R.mipmap.ic_login_select_black);
                iv_chooseSales.setImageResource(R.mipmap.ic_login_not_select);
                shopCertificationBean.setType(shopChoose);
                break;
            case R.id.iv_chooseSales://选择传统零售
                shopChoose = "2";
                iv_chooseBrand.setImageResource(R.mipmap.ic_login_not_select);
                iv_chooseSales.setImageResource(R.mipmap.ic_login_select_black);
                shopCertificationBean.setType(shopChoose);
                break;
            case R.id.iv_shopLogo://商家Logo图片
                // Camera and storage must both be granted; if either is missing, both are
                // requested with code 22 and the overlay stays visible until
                // onRequestPermissionsResult hides it. Otherwise the single-image picker opens
                // with code chooseshopLogo.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            22);
                    rl_request_permission.setVisibility(View.VISIBLE);
                } else {
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setCrop(false)  // 设置是否使用图片剪切功能。
                            .setCropRatio(1.0f) // 图片剪切的宽高比
                            .setSingle(true)  //设置是否单选
                            .canPreview(true) //是否可以预览图片
                            .start(this, chooseshopLogo); // 打开相册
                }
                break;
            // Clearing both the field and the bean makes checkInputData demand a new logo and
            // keeps the removed image out of the saved draft.
            case R.id.iv_shopLogo_del://商家Logo图片 del
                iv_shopLogo_del.setVisibility(View.GONE);
                iv_shopLogo.setImageResource(R.mipmap.icon_add1);
                shopLogoImg = "";
                shopCertificationBean.setTrademark("");
                break;
            case R.id.iv_shopFront://商家外观图片
                // Same flow as the logo, but with permission code 23 and picker code
                // chooseshopFront.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            23);
                    rl_request_permission.setVisibility(View.VISIBLE);
                } else {
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setCrop(false)  // 设置是否使用图片剪切功能。
                            .setCropRatio(1.0f) // 图片剪切的宽高比
                            .setSingle(true)  //设置是否单选
                            .canPreview(true) //是否可以预览图片
                            .start(this, chooseshopFront); // 打开相册
                }
                break;
            case R.id.iv_shopFront_del://商家外观图片 del
                iv_shopFront_del.setVisibility(View.GONE);
                iv_shopFront.setImageResource(R.mipmap.icon_add1);
                shopFrontImg = "";
                shopCertificationBean.setPics("");
                break;
            case R.id.ll_shopArea://商家地区选择
                // The dialog's callback updates the region fields, the shown text and the bean
                // together; closing without a choice changes nothing.
                CitySelect citySelect = new CitySelect(this);
                citySelect.setMainColor(Color.RED).listener(new CitySelect.OnSelectListener() {
                    @Override
                    public void onSelect(String province, String city, String area) {
                        mProvince = province;
                        mCity = city;
                        mArea = area;
                        shopArea = province + city + area;
                        tv_shopArea.setText(shopArea);

                        shopCertificationBean.setProvince(mProvince);
                        shopCertificationBean.setCity(mCity);
                        shopCertificationBean.setCounty(mArea);
                    }
                }).dialog().show();
                break;
            case R.id.ll_location://位置
                // The location page is expected to answer with result code 200 and a "shopAddress"
                // extra, which onActivityResult checks for.
                Intent intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_nextStep://下一步
                checkInputData();
                break;
        }
    }

    /**
     * 检测输入数据
     */
    private void checkInputData() {
        // Checks run in a fixed order: type, name, logo, storefront, region, address, phone. The
        // first missing value shows its message and returns before anything is saved or opened;
        // each value that passes is written into the bean.
        if (TextUtils.isEmpty(shopChoose)) {
            showMsg("请选择商家身份");
            return;
        }
        shopCertificationBean.setType(shopChoose);

        String shopName = et_shopName.getText().toString().trim();
        if (TextUtils.isEmpty(shopName)) {
            showMsg("请输入商家名称");
            return;
        }
        shopCertificationBean.setName(shopName);

        if (TextUtils.isEmpty(shopLogoImg)) {
            showMsg("请添加商家标志");
            return;
        }
        shopCertificationBean.setTrademark(shopLogoImg);

        if (TextUtils.isEmpty(shopFrontImg)) {
            showMsg("请添加商家形象");
            return;
        }
        shopCertificationBean.setPics(shopFrontImg);

        // The region is validated through the displayed text, not through mProvince, mCity and
        // mArea, which are then copied as they are.
        String area = tv_shopArea.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            showMsg("请选择省份城市");
            return;
        }
        shopCertificationBean.setProvince(mProvince);
        shopCertificationBean.setCity(mCity);
        shopCertificationBean.setCounty(mArea);

        String address = et_shopAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showMsg("请输入详细地址");
            return;
        }
        shopCertificationBean.setAddress(address);

        String phone = et_shopPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMsg("请输入联系电话");
            return;
        }
        shopCertificationBean.setPhone(phone);

        //临时存储
        String data = new Gson().toJson(shopCertificationBean);
        // The draft is saved before leaving, so later pages that read this key, and the
        // cancel-return path in onActivityResult, see the current values.
        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, data);

        Intent intent = new Intent(this, ShopSubjectInformationActivity.class);
        // Opened with refreshShopData so that a RESULT_CANCELED return reloads the draft.
        startActivityForResult(intent, refreshShopData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is treated as an ImageSelector result; because the picker runs in single mode,
        // only the first path in "select_result" is used.
        if (Activity.RESULT_OK == resultCode) {
            List<String> images = data.getStringArrayListExtra("select_result");
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
            Log.d("ImageSelector", "第一张图片路径：" + images.get(0));
            String path = images.get(0);
            // The local file is shown at once as a preview; setPhoto then uploads it, and its
            // callback replaces the preview with the returned address or resets the slot.
            if (requestCode == chooseshopLogo) {
                Glide.with(this).load(path)
                        .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                        .into(iv_shopLogo);
                setPhoto(requestCode, path);
            } else if (requestCode == chooseshopFront) {
                Glide.with(this).load(path)
                        .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                        .into(iv_shopFront);
                setPhoto(requestCode, path);
            }
        } else {
            // Returning cancelled from the next page replaces only the bean with the stored JSON;
            // the views and the shopChoose, image and region fields keep their current values.
            if (requestCode == refreshShopData && resultCode == Activity.RESULT_CANCELED) {//后退刷新数据
                String shopData = (String) HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, "");
                Gson gson = new Gson();
                shopCertificationBean = gson.fromJson(shopData, ShopCertificationBean.class);
            }
            // The location page's result code 200 is neither RESULT_OK (-1) nor RESULT_CANCELED
            // (0), so it reaches this else branch.
            if (requestCode == 100 && resultCode == 200) {
                shopAddress = data.getStringExtra("shopAddress");
                // Setting the text fires the address watcher, which copies the trimmed value into
                // the bean.
                et_shopAddress.setText(shopAddress);
            }
        }
    }

    /**
     * 请求权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 22 came from the logo slot and 23 from the storefront slot. Only the first grant
        // result (camera) decides whether the picker opens, and the overlay is hidden in either
        // case.
        if (requestCode == 22) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f) // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(this, chooseshopLogo); // 打开相册
            } else {
                Toast.makeText(this, "获取权限失败，请手动打开手机相机权限和读取手机存储权限", Toast.LENGTH_LONG).show();
            }
            rl_request_permission.setVisibility(View.GONE);
        } else if (requestCode == 23) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f) // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(this, chooseshopFront); // 打开相册
            } else {
                Toast.makeText(this, "获取权限失败，请手动打开手机相机权限和读取手机存储权限", Toast.LENGTH_LONG).show();
            }
            rl_request_permission.setVisibility(View.GONE);
        }
    }

    /**
     * 上传图片
     */
    private void setPhoto(int requestCode, String imagePath) {
        // The stored token authorizes the upload.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";

        File imageFile = new File(imagePath);
        // The file is sent as a multipart part named "file", carrying the file's own name.
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        MultipartBody.Part imagebodyPart = MultipartBody.Part.createFormData("file", imageFile.getName(), imageBody);
        new NetworkSubscribe<ResponseData>().subscribe(
                NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, imagebodyPart),
                new ResponseListener() {
                    @Override
                    public void Success(Object response) {
                        // The response data is cast to a String and kept as the image address that
                        // is later submitted.
                        ResponseData responseData = (ResponseData) response;

                        // The request code decides which slot receives the address; the delete
                        // button reappears and the bean is updated along with the field.
                        if (requestCode == chooseshopLogo) {
                            shopLogoImg = (String) responseData.getData();
                            iv_shopLogo_del.setVisibility(View.VISIBLE);
                            Glide.with(ShopBasicInformationActivity.this).load(shopLogoImg)
                                    .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                                    .into(iv_shopLogo);
                            shopCertificationBean.setTrademark(shopLogoImg);
                        } else if (requestCode == chooseshopFront) {
                            shopFrontImg = (String) responseData.getData();
                            iv_shopFront_del.setVisibility(View.VISIBLE);
                            Glide.with(ShopBasicInformationActivity.this).load(shopFrontImg)
                                    .placeholder(R.mipmap.preload).error(R.mipmap.preload)
                                    .into(iv_shopFront);
                            shopCertificationBean.setPics(shopFrontImg);
                        }
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // After a failed upload the slot is reset to empty, so the local preview
                        // cannot pass validation and the user must add the image again.
                        showMsg(e.getDisplayMessage());
                        if (requestCode == chooseshopLogo) {
                            iv_shopLogo_del.setVisibility(View.GONE);
                            iv_shopLogo.setImageResource(R.mipmap.icon_add1);
                            shopLogoImg = "";
                            shopCertificationBean.setTrademark(shopLogoImg);
                        } else if (requestCode == chooseshopFront) {
                            iv_shopFront_del.setVisibility(View.GONE);
                            iv_shopFront.setImageResource(R.mipmap.icon_add1);
                            shopFrontImg = "";
                            shopCertificationBean.setPics(shopFrontImg);
                        }
                    }

                    @Override
                    public void Complete() {

                    }
                }
        );
    }
}
