/*
 * Shows and edits the signed-in user's profile, using the preference store HomeApplication.sp as
 * the single source the screen reads from. start binds the views and asks the server for fresh
 * user info, which is written only into that store; onResume then copies the stored values into
 * the rows each time the screen returns. An avatar change runs permission check, image selector
 * (request code 100), onActivityResult, setPhoto upload and then edit("photo", url). A gender
 * change runs the action sheet and then edit("sex", ...). Both write their results back into the
 * same store.
 */
package com.garvebex.ask.tea.activity.my.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.dialog.ActionSheetDialog;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.Userinfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.address.AddressListActivity;
import com.garvebex.ask.tea.activity.my.cash.CashActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AccountActivity extends BaseTitleActivity {

    /**
     * View references bound in start; the ll_ rows are click targets dispatched in onClick, and
     * the tv_ fields show values copied from the preference store in onResume.
     */
    RelativeLayout rl_request_permission;
    CircleImageView civ_photo;
    LinearLayout ll_nickname;
    LinearLayout ll_gender;
    LinearLayout ll_profile;
    LinearLayout ll_set_account_pwd;
    LinearLayout ll_cash;
    LinearLayout ll_address;
    LinearLayout ll_place;
    TextView tv_nickname;
    TextView tv_gender;
    TextView tv_place;
    TextView tv_profile;
    TextView tv_mobile;
    TextView tv_pwd_status;

    @Override
    public int setContainsLayout() {
        return R.layout.act_account;
    }

    @Override
    public void start() {
        setTitle("账户与安全");
        // No click listener is set on this overlay; it is only shown while the runtime permission
        // prompt is pending and hidden once the result arrives.
        rl_request_permission = findViewById(R.id.rl_request_permission);
        civ_photo = findViewById(R.id.civ_photo);
        civ_photo.setOnClickListener(this);
        ll_nickname = findViewById(R.id.ll_nickname);
        ll_nickname.setOnClickListener(this);
        ll_gender = findViewById(R.id.ll_gender);
        ll_gender.setOnClickListener(this);
        ll_profile = findViewById(R.id.ll_profile);
        ll_profile.setOnClickListener(this);
        ll_set_account_pwd = findViewById(R.id.ll_set_account_pwd);
        ll_set_account_pwd.setOnClickListener(this);
        ll_cash = findViewById(R.id.ll_cash);
        ll_cash.setOnClickListener(this);
        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        ll_place = findViewById(R.id.ll_place);
        ll_place.setOnClickListener(this);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_gender = findViewById(R.id.tv_gender);
        tv_place = findViewById(R.id.tv_place);
        tv_profile = findViewById(R.id.tv_profile);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_pwd_status = findViewById(R.id.tv_pwd_status);
        // Runs once per start; the result only refreshes the cached user info, so the rows pick it
        // up on the next onResume rather than immediately.
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each cached text defaults to "", and the row keeps its layout text when nothing is
        // stored, so a missing value never blanks an existing label.
        String name = (String) HomeApplication.sp.get(SharedPreferencesParameter.userName, "");
        if (name.length() > 0) {
            tv_nickname.setText(name);
        }
        String sex = (String) HomeApplication.sp.get(SharedPreferencesParameter.userGender, "");
        if (sex.length() > 0) {
            // "0" shows 女 and any other non-empty value shows 男; chooseGenderDialog sends exactly
            // "0" or "1", matching this mapping.
            tv_gender.setText(sex.equals("0") ? "女" : "男");
        }
        String profile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userProfile, "");
        if (profile.length() > 0) {
            tv_profile.setText(profile);
        }
        String address = (String) HomeApplication.sp.get(SharedPreferencesParameter.userAddress, "");
        if (address.length() > 0) {
            tv_place.setText(address);
        }
        // Unlike the other rows, mobile is set unconditionally, so an empty cache clears the
        // label.
        String mobile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userMobile, "");
        tv_mobile.setText(mobile);
        String password = (String) HomeApplication.sp.get(SharedPreferencesParameter.password, "");
        // An empty stored password means none has been set yet; the same test in onClick decides
        // between the set and reset screens.
        if (TextUtils.isEmpty(password)) {
            tv_pwd_status.setText("设置");
        } else {
            tv_pwd_status.setText("修改");
        }
        String photo = (String) HomeApplication.sp.get(SharedPreferencesParameter.userPhoto, "");
        // The preload image shows while loading and replaces the avatar if the load fails.
        Glide
                .with(this)
                .load(photo)
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(civ_photo);
    }

    //region 监听事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.civ_photo:
                // If either camera or storage permission is missing, both are requested together
                // under code 23, which onRequestPermissionsResult matches.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            }, 23);
                    // The overlay stays visible until onRequestPermissionsResult hides it.
                    rl_request_permission.setVisibility(View.VISIBLE);
                } else {
                    goToImageSelector();
                }
                break;
            case R.id.ll_nickname:
                startActivity(new Intent(this, SetAccountNameActivity.class));
                break;
            case R.id.ll_gender:
                chooseGenderDialog();
                break;
            case R.id.ll_profile:
                startActivity(new Intent(this, SetAccountProfileActivity.class));
                break;
            case R.id.ll_set_account_pwd:
                // Re-read at click time so the choice reflects any password change made since
                // onResume.
                String password = (String) HomeApplication.sp.get(SharedPreferencesParameter.password, "");
                if (TextUtils.isEmpty(password)) {
                    startActivity(new Intent(this, AccountForgetPasswordActivity.class));
                } else {
                    startActivity(new Intent(this, AccountResetPasswordActivity.class));
                }
                break;
            case R.id.ll_cash:
                Intent intent_account = new Intent(this, CashActivity.class);
                // Passes the extra "from" = "account" to the opened screen; the address row does
                // the same.
                intent_account.putExtra("from", "account");
                startActivity(intent_account);
                break;
            case R.id.ll_address:
                Intent intent_address = new Intent(this, AddressListActivity.class);
                intent_address.putExtra("from", "account");
                startActivity(intent_address);
                break;
            case R.id.ll_place:
                startActivity(new Intent(this, SetAccountPlaceActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector returns a different result code and is ignored, leaving the current
        // avatar in place.
        if (Activity.RESULT_OK == resultCode) {
            // 100 is the request code given to ImageSelector in goToImageSelector.
            if (requestCode == 100) {
                // The selector is in single mode, so the first entry is the one chosen or
                // photographed (and cropped) image path.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
                Log.d("ImageSelector", "第一张图片路径：" + images.get(0));
                setPhoto(images.get(0));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 23) {
            // Only grantResults[0] is tested, which is the camera permission because it is first
            // in the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToImageSelector();
            } else {
                Toast.makeText(this, "获取权限失败，请手动打开手机相机权限和读取手机存储权限", Toast.LENGTH_LONG).show();
            }
            // Hidden on both outcomes so the overlay never stays up after the prompt closes.
            rl_request_permission.setVisibility(View.GONE);
        }
    }
    //endregion

    //region 方法集合

    private void goToImageSelector() {
        // Camera allowed, square crop (ratio 1.0), single selection and preview; the chosen path
        // comes back through onActivityResult with request code 100.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1.0f)
                .setSingle(true)  //设置是否单选
                .canPreview(true) //是否可以预览图片
                .start(AccountActivity.this, 100); // 打开相册
    }

    private void chooseGenderDialog() {
        // Neither back nor an outside touch closes the sheet; each item sends its value through
        // edit, "1" for 男 and "0" for 女.
        new ActionSheetDialog(AccountActivity.this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                edit("sex", "1");
                            }
                        })
                .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                edit("sex", "0");
                            }
                        })
                .show();
    }

    private void getUserInfo() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // userId is stored as an Integer with default 0 and turned into text by concatenation,
        // e.g. 42 becomes "42".
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";

        // Fail and Complete are empty, so a failed refresh leaves the cached values unchanged with
        // no message.
        new NetworkSubscribe<ResponseData<Userinfo>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getUser(token, userId),
                new ResponseListener<ResponseData<Userinfo>>() {

                    @Override
                    public void Success(ResponseData<Userinfo> userinfoResponseData) {
                        Userinfo userinfo = userinfoResponseData.getData();
                        HomeApplication.saveUserInfo(userinfo);
                    }

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Fail(ApiException e) {
                    }
                });
    }

    /**
     * Sends a single profile field: the map gets "photo" or "sex" depending on type, and any other
     * type sends an empty map.
     */
    private void edit(final String type, final String value) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";

        Map<String, String> request = new HashMap<>();
        if (type.equals("photo")) {
            request.put("photo", value);
        } else if (type.equals("sex")) {
            request.put("sex", value);
        }

        RequestBody body = RequestBodyUtils.convertMapToBody(request);
        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().edit(token, userId, body),
                new ResponseListener<ResponseData>() {


                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Success(ResponseData res) {
                        // Only the sex branch updates cache, message and label here; for a photo,
                        // setPhoto has already cached and shown the new URL before calling edit.
                        if (type.equals("sex")) {
                            HomeApplication.sp.put(SharedPreferencesParameter.userGender, value);
                            showMsg(res.getMsg());
                            tv_gender.setText(value.equals("0") ? "女" : "男");
                        }
                    }

                    @Override
                    public void Fail(ApiException e) {
                        showMsg(e.getDisplayMessage());
                    }
                });
    }

    /**
     * Uploads the picked file as multipart part "file" under its own file name; the response data
     * is treated as the stored image URL.
     */
    private void setPhoto(final String imgPath) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        File file = new File(imgPath);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);

        new NetworkSubscribe<ResponseData<String>>().
                subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, part),
                        new ResponseListener<ResponseData<String>>() {

                            @Override
                            public void Success(ResponseData<String> response) {
                                String data = response.getData();
                                // Cached and shown before edit records the URL on the profile, so
                                // the avatar changes even if that later call fails.
                                HomeApplication.sp.put(SharedPreferencesParameter.userPhoto, data);
                                Glide
                                        .with(AccountActivity.this)
                                        .load(data)
                                        .placeholder(R.mipmap.preload)
                                        .error(R.mipmap.preload)
                                        .into(civ_photo);
                                // The local picked or cropped file is removed only after a
                                // successful upload.
                                ImageUtil.deleteImage(AccountActivity.this, imgPath);
                                // Second step of the avatar change: saves the returned URL to the
                                // user's profile.
                                edit("photo", data);
                            }

                            @Override
                            public void Complete() {

                            }

                            @Override
                            public void Fail(ApiException e) {
                                // On upload failure the cache, avatar and local file are left as
                                // they were.
                                showMsg(e.getDisplayMessage());
                            }
                        });
    }
    //endregion

}
