/*
 * Edits an existing brand with the same layout and flow as the add form. start reads the BrandInfo
 * passed under brandInfo, fills the name field and shows the current logo. chooseLogoPath
 * therefore starts as the existing server logo address, and submit works without a new upload.
 * Picking a new image uploads it and replaces that address, while the delete icon clears it.
 * Submit validates the name and logo, then sends them with the brand id; success returns result
 * code 200 and closes the screen.
 */
package com.garvebex.ask.tea.activity.goodstype;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/*编辑品牌*/
public class BrandEditActivity extends BaseTitleActivity {
    EditText et_brandName;
    ImageView iv_brandLogo;
    ImageView iv_brandLogo_del;
    TextView tv_submit;

    /**
     * Starts as the brand's current logo address from showBrandData. An upload result replaces it,
     * and the delete icon empties it.
     */
    String chooseLogoPath = "";
    String brandName = "";
    /**
     * Kept as a string because brandEdit passes it to the request as a string.
     */
    String brandId = "";
    BrandInfo brandInfo;

    @Override
    public int setContainsLayout() {
        // Uses the same act_brand_add layout as the add form; only the title set in start differs.
        return R.layout.act_brand_add;
    }

    @Override
    public void start() {
        setTitle("修改品牌");

        et_brandName = findViewById(R.id.et_brandName);
        iv_brandLogo = findViewById(R.id.iv_brandLogo);
        iv_brandLogo.setOnClickListener(this);
        iv_brandLogo_del = findViewById(R.id.iv_brandLogo_del);
        iv_brandLogo_del.setOnClickListener(this);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        // Must run after the views are found, because it writes into them.
        showBrandData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_brandLogo:
                // The picked paths come back in onActivityResult under select_result.
                ImageSelector.builder()
                        .useCamera(true)//启用相机
                        .setCrop(true) // 设置是否使用图片剪切功能。
                        .setCropRatio(1)                // 设置剪切比例
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否点击放大图片查看
                        .start(this, 100); // 打开相册
                break;

            case R.id.iv_brandLogo_del:
                // Clearing the address here also drops the brand's existing logo, so submit is
                // blocked until a new upload succeeds.
                chooseLogoPath = "";
                iv_brandLogo_del.setVisibility(View.GONE);
                iv_brandLogo.setImageResource(R.mipmap.icon_add1);
                break;

            case R.id.tv_submit:
                checkInputData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaves when the picker returns without data.
        if (data == null) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra("select_result");

        // Previews the local cropped file until the upload's server copy replaces it.
        Glide.with(this).load(images.get(0))
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(iv_brandLogo);

        setPhoto(images.get(0));
    }

    private void showBrandData() {
        // The caller must put a BrandInfo under brandInfo; BrandListToShopActivity does this
        // before starting this screen.
        brandInfo = (BrandInfo) getIntent().getSerializableExtra("brandInfo");
        // Converts the int id to text, for example 15 becomes "15".
        brandId = brandInfo.getId() + "";
        brandName = brandInfo.getName();
        chooseLogoPath = brandInfo.getLogo();

        et_brandName.setText(brandName);

        Glide.with(this).load(chooseLogoPath)
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(iv_brandLogo);
        // The delete icon is shown because a logo address is already held.
        iv_brandLogo_del.setVisibility(View.VISIBLE);
    }

    private void checkInputData() {
        // Trimming makes a name of only spaces count as empty.
        brandName = et_brandName.getText().toString().trim();
        if (TextUtils.isEmpty(brandName)) {
            showMsg("请输入品牌名称");
            return;
        }
        // This passes without any upload as long as the prefilled logo address has not been
        // cleared.
        if (TextUtils.isEmpty(chooseLogoPath)) {
            showMsg("请添加品牌LOGO");
            return;
        }

        brandEdit();
    }

    /*上传图片*/
    private void setPhoto(String path) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        NetworkSubscribe<ResponseData<String>> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, part), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<String> res = (ResponseData<String>) o;
                // The server address of the newly stored image replaces the old logo address.
                chooseLogoPath = res.getData();
                iv_brandLogo_del.setVisibility(View.VISIBLE);
                Glide.with(BrandEditActivity.this).load(chooseLogoPath)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into(iv_brandLogo);

                //删除裁剪图片
                ImageUtil.deleteImage(BrandEditActivity.this, path);
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
                // A failed upload also drops the previous logo address rather than restoring it,
                // so the user must pick an image again.
                chooseLogoPath = "";
                iv_brandLogo_del.setVisibility(View.GONE);
                iv_brandLogo.setImageResource(R.mipmap.icon_add1);
            }

            @Override
            public void Complete() {

            }
        });
    }

    /*commit*/
    private void brandEdit() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, Object> map = new HashMap<>();
        map.put("logo", chooseLogoPath);
        map.put("name", brandName);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe<ResponseData<JSONObject>> subscribe = new NetworkSubscribe<>();
        // The brand id goes as a separate argument, while the body holds only logo and name.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().brandEdit(token, brandId, body), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<JSONObject> res = (ResponseData<JSONObject>) o;
                showMsg(res.getMsg());

                // Result code 200 tells BrandListToShopActivity to reload its list.
                setResult(200, new Intent());
                finish();
            }

            @Override
            public void Fail(ApiException exception) {
                // On failure the screen stays open for another try.
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }
}
