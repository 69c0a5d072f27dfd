/*
 * A form for submitting a new brand with a name and a square logo. Tapping the logo opens the
 * image selector with camera, 1:1 crop and single pick. The chosen file is previewed and uploaded
 * at once, and the server address that comes back replaces chooseLogoPath. Submit checks for a
 * non-blank name and a held logo address, then posts both. On success it returns result code 200
 * and finishes, which the brand management list uses as the signal to reload.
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

/*添加品牌*/
public class BrandAddActivity extends BaseTitleActivity {
    EditText et_brandName;
    ImageView iv_brandLogo;
    ImageView iv_brandLogo_del;
    TextView tv_submit;

    /**
     * Holds the uploaded logo's server address, not the local file. Empty means there is no logo,
     * and checkInputData rejects that.
     */
    String chooseLogoPath = "";
    /**
     * Set from the trimmed text field only when submit is tapped.
     */
    String brandName = "";

    @Override
    public int setContainsLayout() {
        return R.layout.act_brand_add;
    }

    @Override
    public void start() {
        setTitle("品牌认证");

        et_brandName = findViewById(R.id.et_brandName);
        iv_brandLogo = findViewById(R.id.iv_brandLogo);
        // All three clickable views pass this activity as listener, so their taps arrive in
        // onClick below.
        iv_brandLogo.setOnClickListener(this);
        iv_brandLogo_del = findViewById(R.id.iv_brandLogo_del);
        iv_brandLogo_del.setOnClickListener(this);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_brandLogo:
                // The picked paths come back in onActivityResult as a string list under
                // select_result.
                ImageSelector.builder()
                        .useCamera(true)//启用相机
                        .setCrop(true) // 设置是否使用图片剪切功能。
                        .setCropRatio(1)                // 设置剪切比例
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否点击放大图片查看
                        .start(this, 100); // 打开相册
                break;

            case R.id.iv_brandLogo_del:
                // Clearing the address also puts back the add icon and hides the delete icon, so
                // the screen matches the empty state that submit rejects.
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
        // Leaves when the picker returns without data, for example when the user cancels.
        if (data == null) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra("select_result");

        // Shows the local cropped file at once. A successful upload then loads the server copy in
        // its place.
        Glide.with(this).load(images.get(0))
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(iv_brandLogo);

        // Single selection means the first entry is the only picked image.
        setPhoto(images.get(0));
    }

    private void checkInputData() {
        // Trimming makes a name of only spaces count as empty.
        brandName = et_brandName.getText().toString().trim();
        if (TextUtils.isEmpty(brandName)) {
            showMsg("请输入品牌名称");
            return;
        }
        // The name is checked first, so with both fields missing only the name message is shown.
        if (TextUtils.isEmpty(chooseLogoPath)) {
            showMsg("请添加品牌LOGO");
            return;
        }

        brandApply();
    }

    /*上传图片*/
    private void setPhoto(String path) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        File file = new File(path);
        // The file goes as a multipart part named file, with its own file name, together with the
        // saved login token.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        NetworkSubscribe<ResponseData<String>> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, part), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<String> res = (ResponseData<String>) o;
                // The response data is the server address of the stored image; it is what
                // brandApply later sends as logo.
                chooseLogoPath = res.getData();
                iv_brandLogo_del.setVisibility(View.VISIBLE);
                Glide.with(BrandAddActivity.this).load(chooseLogoPath)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into(iv_brandLogo);

                //删除裁剪图片
                ImageUtil.deleteImage(BrandAddActivity.this, path);
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
                // A failed upload puts the form back in the no-logo state, so submit stays blocked
                // until an upload succeeds.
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
    private void brandApply() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, Object> map = new HashMap<>();
        // The body has exactly two keys, logo and name, and RequestBodyUtils converts it into a
        // request body.
        map.put("logo", chooseLogoPath);
        map.put("name", brandName);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe<ResponseData<JSONObject>> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().brandApply(token, body), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<JSONObject> res = (ResponseData<JSONObject>) o;
                showMsg(res.getMsg());

                // Result code 200 with an empty intent tells BrandListToShopActivity to fetch its
                // list again.
                setResult(200, new Intent());
                finish();
            }

            @Override
            public void Fail(ApiException exception) {
                // On failure the screen stays open, so the user can submit again.
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }
}
