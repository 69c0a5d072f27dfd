/*
 * Runs the company-details step of a shop sign-up flow: text fields for the company and its legal
 * representative, plus three photos (business license, ID card front, ID card back). start() reads
 * a ShopCertificationBean draft stored as JSON in HomeApplication.sp and fills the form from it,
 * and text watchers then keep that bean in step with every edit. Tapping a photo opens
 * ImageSelector under its own request code. onActivityResult previews the picked file and passes
 * it to setPhoto, which uploads it and either stores the string the server returns or clears that
 * photo slot. The previous-step button saves the draft and finishes. The next-step button
 * validates every field in a fixed order, saves the draft and opens ShopConfirmationActivity.
 */
package com.garvebex.ask.tea.activity.my.certification;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.ShopCertificationBean;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ShopSubjectInformationActivity extends BaseTitleActivity{
    /**
     * In-memory draft shared with the other steps through shared preferences. It is changed by the
     * text watchers, the delete buttons, the upload callbacks and checkInputData, but is only
     * written back to storage on previous, back or a fully valid next.
     */
    ShopCertificationBean shopCertificationBean;
    EditText et_companyName,et_companyType,et_companyCode,et_manageName,et_manageTel,et_manageIdcard;
    /**
     * Photo values: either what showShopData restored from the draft or the string returned by a
     * successful upload, never the local file path. An empty string means no photo; checkInputData
     * rejects null or empty.
     */
    String licenseImg,idcardFrontImg,idcardBackImg;
    /**
     * Request codes 520, 521 and 502 tag each picker launch. onActivityResult and setPhoto both
     * branch on them, so the three values must stay distinct.
     */
    int chooseLicense = 520,chooseIdcardFront = 521,chooseIdcardBack = 502;
    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_subject_information;
    }

    @Override
    public void start() {
        // Screen title shown in the BaseTitleActivity header.
        setTitle("商家入驻");
        et_companyName = findViewById(R.id.et_companyName);
        et_companyType = findViewById(R.id.et_companyType);
        et_companyCode = findViewById(R.id.et_companyCode);
        et_manageName = findViewById(R.id.et_manageName);
        et_manageTel = findViewById(R.id.et_manageTel);
        et_manageIdcard = findViewById(R.id.et_manageIdcard);
        // All image views and both buttons register this activity as their click listener, so
        // every tap goes through onClick below.
        iv_license = findViewById(R.id.iv_license);
        iv_license.setOnClickListener(this);
        iv_license_del = findViewById(R.id.iv_license_del);
        iv_license_del.setOnClickListener(this);
        iv_idcardFront = findViewById(R.id.iv_idcardFront);
        iv_idcardFront.setOnClickListener(this);
        iv_del_idcardFront = findViewById(R.id.iv_del_idcardFront);
        iv_del_idcardFront.setOnClickListener(this);
        iv_idcardBack = findViewById(R.id.iv_idcardBack);
        iv_idcardBack.setOnClickListener(this);
        iv_del_idcardBack = findViewById(R.id.iv_del_idcardBack);
        iv_del_idcardBack.setOnClickListener(this);
        tv_previousStep = findViewById(R.id.tv_previousStep);
        tv_previousStep.setOnClickListener(this);
        tv_nextStep = findViewById(R.id.tv_nextStep);
        tv_nextStep.setOnClickListener(this);

        // The views must be bound before showShopData runs, because it writes into them.
        // editListener is attached after showShopData, so restoring saved text does not fire the
        // watchers back into the bean.
        String json = (String) HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean,"");
        shopCertificationBean = new Gson().fromJson(json,ShopCertificationBean.class);
        showShopData();
        editListener();
    }
    @Override
    public void onClick(View view) {
        // The base class sees each click first. The iv_back case below also catches the header's
        // back view, so it saves the draft the same way as the previous-step button.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_license:{
                // Opens a single-image picker with the camera allowed and cropping off. The crop
                // ratio has no effect while crop is false. The result comes back to
                // onActivityResult with requestCode chooseLicense.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f) // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(ShopSubjectInformationActivity.this, chooseLicense); // 打开相册
            }break;
            // Deleting resets the view to the add icon, hides the delete button and empties both
            // the field and the bean entry. The ID card slots use icon_add2 and the license uses
            // icon_add1. Nothing is written to storage until a later save.
            case R.id.iv_del_idcardBack:{
                iv_del_idcardBack.setVisibility(View.GONE);
                iv_idcardBack.setImageResource(R.mipmap.icon_add2);
                idcardBackImg = "";
                shopCertificationBean.setIdcardBack("");
            }break;
            case R.id.iv_del_idcardFront:{
                iv_del_idcardFront.setVisibility(View.GONE);
                iv_idcardFront.setImageResource(R.mipmap.icon_add2);
                idcardFrontImg = "";
                shopCertificationBean.setIdcardFront("");
            }break;
            case R.id.iv_idcardBack:{
                // Same picker settings as the license. The chooseIdcardBack code routes the result
                // to the back-side slot.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f) // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(ShopSubjectInformationActivity.this, chooseIdcardBack); // 打开相册
            }break;
            case R.id.iv_idcardFront:{
                // Same picker settings again. The chooseIdcardFront code routes the result to the
                // front-side slot.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f) // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(ShopSubjectInformationActivity.this, chooseIdcardFront); // 打开相册
            }break;
            case R.id.iv_license_del:{
                // Clears the license slot the same way the ID card deletes do, restoring
                // icon_add1.
                iv_license_del.setVisibility(View.GONE);
                iv_license.setImageResource(R.mipmap.icon_add1);
                licenseImg = "";
                shopCertificationBean.setLicense("");
            }break;
            case R.id.iv_back:
            case R.id.tv_previousStep:{
                // Serialises the whole bean, including half-finished fields captured by the
                // watchers, so reopening the flow resumes where the user stopped. The result is
                // RESULT_CANCELED with an Intent addressed to ShopBasicInformationActivity
                // attached as data.
                String shopData = new Gson().toJson(shopCertificationBean);
                HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean,shopData);
                setResult(RESULT_CANCELED,new Intent(this, ShopBasicInformationActivity.class));
                finish();
            }break;
            case R.id.tv_nextStep:{
                // Validation, saving and navigation all happen in checkInputData; this case only
                // triggers it.
                checkInputData();
            }break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. The picker runs in single mode, so only the first
        // entry of "select_result" is used.
        if (RESULT_OK == resultCode) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
            Log.d("ImageSelector", "第一张图片路径：" + images.get(0));
            String imgPath = images.get(0);
            // The local file is shown at once as a preview, then uploaded. On success, setPhoto
            // reloads the same view from the server's string.
            if (requestCode == chooseLicense){
                Glide.with(this)
                        .load(imgPath)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into(iv_license);
                setPhoto(requestCode,imgPath);
            }else if (requestCode == chooseIdcardFront){
                // Front-side branch: same preview-then-upload sequence, into iv_idcardFront.
                Glide.with(this)
                        .load(imgPath)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into(iv_idcardFront);
                setPhoto(requestCode,imgPath);
            }else if (requestCode == chooseIdcardBack){
                // Back-side branch: same sequence, into iv_idcardBack.
                Glide.with(this)
                        .load(imgPath)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into(iv_idcardBack);
                setPhoto(requestCode,imgPath);
            }
        }
    }
    /**
     * Adds one watcher per text field. Each writes the trimmed text into the matching bean setter
     * after every change, so the draft saved on back reflects typing even if next was never
     * pressed. Clearing a field stores an empty string.
     */
    private void editListener() {
        et_companyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed company name into the draft.
                shopCertificationBean.setCompanyName(s.toString().trim());
            }
        });
        et_companyType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed company type into the draft.
                shopCertificationBean.setCompanyType(s.toString().trim());
            }
        });
        et_companyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed company code into the draft.
                shopCertificationBean.setCompanyCode(s.toString().trim());
            }
        });
        et_manageName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed representative name into the draft.
                shopCertificationBean.setManageName(s.toString().trim());
            }
        });
        et_manageTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed representative phone into the draft.
                shopCertificationBean.setManageTel(s.toString().trim());
            }
        });
        et_manageIdcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed representative ID number into the draft.
                shopCertificationBean.setManageIdcard(s.toString().trim());
            }
        });
    }
    /**
     * Restores the draft into the form. TextUtils.isEmpty treats null and empty alike, so a
     * missing field leaves its view at the layout default. The three photo fields are copied from
     * the bean unconditionally, and their delete buttons and images are shown only when the value
     * is non-empty.
     */
    private void showShopData(){
        String companyName = shopCertificationBean.getCompanyName();
        if (!TextUtils.isEmpty(companyName)) {
            et_companyName.setText(companyName);
        }
        licenseImg = shopCertificationBean.getLicense();
        if (!TextUtils.isEmpty(licenseImg)){
            iv_license_del.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(licenseImg)
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(iv_license);
        }
        String companyType = shopCertificationBean.getCompanyType();
        if (!TextUtils.isEmpty(companyType)) {
            et_companyType.setText(companyType);
        }
        String companyCode = shopCertificationBean.getCompanyCode();
        if (!TextUtils.isEmpty(companyCode)) {
            et_companyCode.setText(companyCode);
        }
        String manageName = shopCertificationBean.getManageName();
        if (!TextUtils.isEmpty(manageName)) {
            et_manageName.setText(manageName);
        }
        String manageTel = shopCertificationBean.getManageTel();
        if (!TextUtils.isEmpty(manageTel)) {
            et_manageTel.setText(manageTel);
        }
        String manageIdcard = shopCertificationBean.getManageIdcard();
        if (!TextUtils.isEmpty(manageIdcard)) {
            et_manageIdcard.setText(manageIdcard);
        }
        idcardFrontImg = shopCertificationBean.getIdcardFront();
        if (!TextUtils.isEmpty(idcardFrontImg)){
            iv_del_idcardFront.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(idcardFrontImg)
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(iv_idcardFront);
        }
        idcardBackImg = shopCertificationBean.getIdcardBack();
        if (!TextUtils.isEmpty(idcardBackImg)){
            iv_del_idcardBack.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(idcardBackImg)
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(iv_idcardBack);
        }
    }
    /**
     * Checks the values in a fixed order: company name, license photo, type, code, representative
     * name, phone, ID number, ID front, ID back. Only emptiness is tested. At the first gap it
     * shows that item's message and returns. For example, with a name typed but no license, the
     * license prompt appears, the name is already set in the bean, and nothing is saved and no
     * navigation happens.
     */
    private void checkInputData(){
        String companyName = et_companyName.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)){
            showMsg("请输入公司名称");
            return;
        }
        // Each value that passes is written into the bean before the next check, so an early
        // return still leaves the earlier values updated in memory.
        shopCertificationBean.setCompanyName(companyName);

        if (TextUtils.isEmpty(licenseImg)){
            showMsg("请添加营业执照");
            return;
        }
        shopCertificationBean.setLicense(licenseImg);

        String companyType = et_companyType.getText().toString().trim();
        if (TextUtils.isEmpty(companyType)){
            showMsg("请输入公司类型");
            return;
        }
        shopCertificationBean.setCompanyType(companyType);

        String companyCode = et_companyCode.getText().toString().trim();
        if (TextUtils.isEmpty(companyCode)){
            showMsg("请输入统一社会信用代码");
            return;
        }
        shopCertificationBean.setCompanyCode(companyCode);
        String manageName = et_manageName.getText().toString().trim();
        if (TextUtils.isEmpty(manageName)){
            showMsg("请输入法人姓名");
            return;
        }
        shopCertificationBean.setManageName(manageName);
        String manageTel = et_manageTel.getText().toString().trim();
        if (TextUtils.isEmpty(manageTel)){
            showMsg("请输入法人电话");
            return;
        }
        shopCertificationBean.setManageTel(manageTel);
        String manageIdcard = et_manageIdcard.getText().toString().trim();
        if (TextUtils.isEmpty(manageIdcard)){
            showMsg("请输入法人身份证号");
            return;
        }
        shopCertificationBean.setManageIdcard(manageIdcard);
        if (TextUtils.isEmpty(idcardFrontImg)){
            showMsg("请添加身份证正面");
            return;
        }
        shopCertificationBean.setIdcardFront(idcardFrontImg);
        if (TextUtils.isEmpty(idcardBackImg)){
            showMsg("请添加身份证反面");
            return;
        }
        shopCertificationBean.setIdcardBack(idcardBackImg);
        // Reached only when all nine checks pass. The draft is saved before the confirmation
        // screen opens, and this activity is not finished, so going back returns here.
        String shopData = new Gson().toJson(shopCertificationBean);
        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean,shopData);
        Intent intent = new Intent(this, ShopConfirmationActivity.class);
        startActivity(intent);
    }
    /**
     * Uploads the picked file and updates the slot chosen by requestCode. requestCode is final
     * because the anonymous listener captures it. The file goes as a multipart part named "file",
     * using the file's own name.
     */
    private void setPhoto(final int requestCode,String imgPath) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The stored user id is turned into a string by concatenation with "", using 0 when none
        // is stored.
        String uid = HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        File file = new File(imgPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The upload call receives the stored token and the part. Its outcome arrives
        // asynchronously through exactly one of Success or Fail below.
        new NetworkSubscribe<ResponseData<String>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token,
                body), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> stringResponseData) {
                // On success, the slot's field is replaced by the returned data string, the delete
                // button is shown, the image is reloaded from that string and the bean is updated.
                // From then on, validation sees the server value, not the local path.
                if (requestCode == chooseLicense){
                    licenseImg = stringResponseData.getData();
                    iv_license_del.setVisibility(View.VISIBLE);
                    Glide.with(ShopSubjectInformationActivity.this)
                            .load(licenseImg)
                            .placeholder(R.mipmap.preload)
                            .error(R.mipmap.preload)
                            .into(iv_license);
                    shopCertificationBean.setLicense(licenseImg);
                }else if (requestCode == chooseIdcardFront){
                    // Front-side success: same replacement into idcardFrontImg and the bean.
                    idcardFrontImg = stringResponseData.getData();
                    iv_del_idcardFront.setVisibility(View.VISIBLE);
                    Glide.with(ShopSubjectInformationActivity.this)
                            .load(idcardFrontImg)
                            .placeholder(R.mipmap.preload)
                            .error(R.mipmap.preload)
                            .into(iv_idcardFront);
                    shopCertificationBean.setIdcardFront(idcardFrontImg);
                }else if (requestCode == chooseIdcardBack) {
                    // Back-side success: same replacement into idcardBackImg and the bean.
                    idcardBackImg = stringResponseData.getData();
                    iv_del_idcardBack.setVisibility(View.VISIBLE);
                    Glide.with(ShopSubjectInformationActivity.this)
                            .load(idcardBackImg)
                            .placeholder(R.mipmap.preload)
                            .error(R.mipmap.preload)
                            .into(iv_idcardBack);
                    shopCertificationBean.setIdcardBack(idcardBackImg);
                }
            }

            @Override
            public void Fail(ApiException e) {
                // On failure, the error is shown and the slot is reset to the add icon with an
                // empty value. The earlier local preview is discarded, so a failed upload cannot
                // pass checkInputData.
                showMsg(e.getDisplayMessage());
                if (requestCode == chooseLicense){
                    iv_license_del.setVisibility(View.GONE);
                    iv_license.setImageResource(R.mipmap.icon_add1);
                    licenseImg = "";
                    shopCertificationBean.setLicense(licenseImg);
                }else if (requestCode == chooseIdcardFront){
                    // Front-side failure resets to icon_add2 and clears the bean entry.
                    iv_del_idcardFront.setVisibility(View.GONE);
                    iv_idcardFront.setImageResource(R.mipmap.icon_add2);
                    idcardFrontImg = "";
                    shopCertificationBean.setIdcardFront(idcardFrontImg);
                }else if (requestCode == chooseIdcardBack){
                    // Back-side failure resets to icon_add2 and clears the bean entry.
                    iv_del_idcardBack.setVisibility(View.GONE);
                    iv_idcardBack.setImageResource(R.mipmap.icon_add2);
                    idcardBackImg = "";
                    shopCertificationBean.setIdcardBack(idcardBackImg);
                }
            }

            @Override
            public void Complete() {

            }
        });
    }
    //营业执照
    ImageView iv_license,iv_license_del;
    //身份证正面
    ImageView iv_idcardFront,iv_del_idcardFront;
    //身份证反面
    ImageView iv_idcardBack,iv_del_idcardBack;
    /**
     * Bottom navigation buttons. Previous saves the draft and finishes; next runs checkInputData.
     */
    TextView tv_previousStep,tv_nextStep;
}
