/*
 * Runs the app's main screen: a content frame that switches between two fragments, driven by two
 * tab labels and a create button. Taps, a "jump" extra on a re-delivered intent, and callbacks
 * from either fragment all take the same steps: set the status-bar text colour, enlarge the active
 * label through showTea/showMy, then show the matching fragment. Login flag, token, user id and
 * type are read from HomeApplication.sp at each use. The class also fetches an IM token at start
 * when logged in, loads a taste-order list before opening taste creation, and holds an update flow
 * that goes dialog, permission check, background download, then system installer.
 */
package com.garvebex.ask.tea.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.StatusBarUtils;
import com.dordabex.customize.dialog.CreateTypeDialog;
import com.dordabex.customize.dialog.VersionUpdateDialog;
import com.dordabex.network.entity.Ryiminfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.create.CreateTeaActivity;
import com.garvebex.ask.tea.base.BaseActivity;
import com.garvebex.ask.tea.fragment.AskTeaFragment;
import com.garvebex.ask.tea.fragment.MyFrament;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The activity is itself the click listener set in init, so onClick must handle every view id
 * registered there.
 */
public class HomeActivity extends BaseActivity {

    FrameLayout fl_content;
    TextView tv_tea, tv_my;
    ImageView iv_create;
    /**
     * Both fragments are created lazily on first show and then kept, so later tab switches only
     * hide and show them instead of adding new ones.
     */
    AskTeaFragment askTeaFragment;
    MyFrament myFrament;

    @Override
    public int setLayout() {
        return R.layout.act_home;
    }

    @Override
    public void init() {
        fl_content = findViewById(R.id.fl_content);
        tv_tea = findViewById(R.id.tv_tea);
        tv_my = findViewById(R.id.tv_my);
        iv_create = findViewById(R.id.iv_create);
        iv_create.setOnClickListener(this);
        tv_tea.setOnClickListener(this);
        tv_my.setOnClickListener(this);

        // The starting state matches the tv_tea tap path, except that the status-bar colour is not
        // changed here.
        showTea(true);
        showMy(false);
        showTeaFragment();

        // The cast expects a Boolean under this key; the default false makes a missing value count
        // as logged out.
        boolean login = (Boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        if (login) getImToken();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("HomeActivity", "onNewIntent走了");
        String jump = intent.getStringExtra("jump");
        if (jump != null && jump.equals("my")) {
            // Throughout the class, false with R.color.ink goes with the second tab and true with
            // R.color.white goes with the tea tab.
            StatusBarUtils.changeStatusBarTextColor(this, false, R.color.ink);
            showTea(false);
            showMy(true);
            showMyFragment();
        } else {
            StatusBarUtils.changeStatusBarTextColor(this, true, R.color.white);
            showTea(true);
            showMy(false);
            showTeaFragment();
        }
    }

    @Override
    public void onClick(View view) {
        // Read once per click and shared by the create-button and second-tab cases.
        boolean login = (Boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        switch (view.getId()) {
            case R.id.iv_create:
                if (login) {
                    // The type defaults to 1 when unset; only a stored 2 turns on the tea option
                    // in the dialog.
                    int type = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.type, 1);
                    boolean showTeaType = type == 2;
                    CreateTypeDialog createTypeDialog = new CreateTypeDialog(this);
                    createTypeDialog.builder()
                            .showTea(showTeaType)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(true)
                            .setDialogClickListener(new CreateTypeDialog.OnDialogClickListener() {
                                @Override
                                public void onTeaComment() {
                                    // This option does not open a screen at once; it first loads
                                    // the order list, and the screen opens only if that list has
                                    // entries.
                                    tasteOrderList();
                                }

                                @Override
                                public void onTea() {
                                    Intent intent = new Intent(HomeActivity.this, CreateTeaActivity.class);
                                    intent.putExtra("type", "create");
                                    HomeActivity.this.startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    goToLogin(this);
                }
                break;
            case R.id.tv_tea:
                StatusBarUtils.changeStatusBarTextColor(this, true, R.color.white);
                showTea(true);
                showMy(false);
                showTeaFragment();
                break;
            case R.id.tv_my:
                if (login) {
                    StatusBarUtils.changeStatusBarTextColor(this, false, R.color.ink);
                    showTea(false);
                    showMy(true);
                    showMyFragment();
                } else {
                    // A logged-out tap on the second tab opens LoginActivity directly, while the
                    // create button goes through goToLogin.
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Only restyles the label, 18 bold when active and 14 normal otherwise; each caller pairs it
     * with showMy given the opposite value and handles fragments itself.
     */
    private void showTea(boolean isShow) {
        if (isShow) {
            tv_tea.setTextSize(18);
            tv_tea.setTypeface(null, Typeface.BOLD);
        } else {
            tv_tea.setTextSize(14);
            tv_tea.setTypeface(null, Typeface.NORMAL);
        }


    }

    private void showMy(boolean isShow) {
        if (isShow) {
            tv_my.setTextSize(18);
            tv_my.setTypeface(null, Typeface.BOLD);
        } else {
            tv_my.setTextSize(14);
            tv_my.setTypeface(null, Typeface.NORMAL);
        }
    }


    /**
     * Builds one transaction: on the first call the fragment is created, given its callback and
     * added to fl_content; then every existing fragment is hidden and this one shown, so both stay
     * attached and keep their state. hideFragmeng also hides askTeaFragment, and the show queued
     * after it in the same transaction makes it visible again.
     */
    private void showTeaFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (askTeaFragment == null) {
            askTeaFragment = new AskTeaFragment();
            // Lets the tea fragment switch the screen to the second tab with the same three steps
            // a tv_my tap uses.
            askTeaFragment.setFragmentCallBack(new AskTeaFragment.FragmentCallBack() {
                @Override
                public void my() {
                    StatusBarUtils.changeStatusBarTextColor(HomeActivity.this, false, R.color.ink);
                    showTea(false);
                    showMy(true);
                    showMyFragment();
                }
            });
            transaction.add(R.id.fl_content, askTeaFragment);
        }
        hideFragmeng(transaction);
        transaction.show(askTeaFragment);
        // commit() schedules the transaction on the main thread rather than running it
        // immediately.
        transaction.commit();

    }


    private void showMyFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (myFrament == null) {
            myFrament = new MyFrament();
            // Both callbacks bring the screen back to the tea tab and then tell the tea fragment
            // which inner tab to open.
            myFrament.setFragmentCallBack(new MyFrament.FragmentCallBack() {
                @Override
                public void free() {
                    StatusBarUtils.changeStatusBarTextColor(HomeActivity.this, true, R.color.white);
                    showTea(true);
                    showMy(false);
                    showTeaFragment();
                    if (askTeaFragment != null) {
                        // The choice, "free" here and "test" below, goes through the fragment's
                        // arguments just before changeTabFragment is called.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "free");
                        askTeaFragment.setArguments(bundle);
                        askTeaFragment.changeTabFragment();
                    }
                }

                @Override
                public void test() {
                    StatusBarUtils.changeStatusBarTextColor(HomeActivity.this, true, R.color.white);
                    showTea(true);
                    showMy(false);
                    showTeaFragment();
                    if (askTeaFragment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "test");
                        askTeaFragment.setArguments(bundle);
                        askTeaFragment.changeTabFragment();
                    }
                }
            });
            transaction.add(R.id.fl_content, myFrament);
        }
        hideFragmeng(transaction);
        transaction.show(myFrament);
        transaction.commit();
    }

    /**
     * Hides whichever fragments have been created; a null field means that fragment was never
     * added, so it is skipped.
     */
    private void hideFragmeng(FragmentTransaction transaction) {
        if (askTeaFragment != null) transaction.hide(askTeaFragment);
        if (myFrament != null) transaction.hide(myFrament);
    }


    public void tasteOrderList() {
        // The token defaults to an empty string and the user id to 0, which is sent as "0" after
        // string concatenation.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Integer userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        new NetworkSubscribe<>()
                .subscribe(NetworkManager.getInstance().getRetrofitRxJava().tasteOrderList(token, "" + userId, "4", "1000", "1"), new ResponseListener() {
                    @Override
                    public void Success(Object responseData) {
                        // The response is cast to ResponseData and its data to PageDataBean; a
                        // payload of another type would throw ClassCastException here.
                        PageDataBean pageDataBean = (PageDataBean) ((ResponseData) responseData).getData();
                        List orderInfoList = pageDataBean.getData();
                        // A non-empty list opens CreateTasteActivity, and an empty list only shows
                        // a message.
                        if (orderInfoList.size() > 0) {
                            Intent intent = new Intent(HomeActivity.this, CreateTasteActivity.class);
                            // The list travels in the intent as Serializable, so its runtime type
                            // and its elements must be serializable.
                            intent.putExtra("publishInfoList", (Serializable) orderInfoList);
                            HomeActivity.this.startActivity(intent);
                        } else {
                            showMsg("当前没有试喝商品");
                        }

                    }

                    @Override
                    public void Fail(ApiException e) {
                        HomeActivity.this.showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }

    private void getImToken() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<Ryiminfo>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().imToken(token), new ResponseListener<ResponseData<Ryiminfo>>() {
            @Override
            public void Success(ResponseData<Ryiminfo> ryiminfoResponseData) {
                // On success the returned id and token are stored in HomeApplication's static
                // fields before loginIM() is called.
                Ryiminfo ryiminfo = ryiminfoResponseData.getData();
                HomeApplication.ryImId = ryiminfo.getRyImId();
                HomeApplication.ryImToken = ryiminfo.getRyImToken();
                HomeApplication.loginIM();
            }

            @Override
            public void Fail(ApiException e) {
                // Any failure ends the session: the error is shown, stored user info is cleared,
                // IM is logged out and the user is sent to login.
                HomeActivity.this.showMsg(e.getDisplayMessage());
                HomeApplication.removeUserInfo();
                HomeApplication.logoutIM();
                goToLogin(HomeActivity.this);
            }

            @Override
            public void Complete() {

            }
        });
    }

    //检测版本更新
    String appUrl = "", appVersion = "", appUpdateContent = "";

    /**
     * Fills appUrl, appVersion and appUpdateContent with fixed values and shows a dialog that
     * cannot be cancelled; checkPermission and onRequestPermissionsResult later pass these fields
     * to downloadAPK, so they must be set first.
     */
    private void versionUpdate() {
        appUrl = "https://downloads.example/download/app_V3.1.4_20230223.apk";
        appVersion = "3.1.4";
        appUpdateContent = "1. 新增商品/编辑商品，视频非必传，添加按斤/按件的售卖方式；\n" +
                "2. 商品列表展示添加了创建人；\n" +
                "3. 已知bug修改和解决。";
        VersionUpdateDialog dialog = new VersionUpdateDialog(this);
        dialog.builder()
                .setContent(appUpdateContent)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDialogClickListener(new VersionUpdateDialog.OnDialogClickListener() {
                    @Override
                    public void update() {
                        checkPermission();
                    }
                }).show();
    }

    //检查存储权限
    private void checkPermission() {
        // Downloads at once only when all three permissions are already granted; otherwise it
        // requests all three under request code 100, and the result arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED) {
            downloadAPK(appUrl, appVersion);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, 100);
        }
    }

    //权限获取结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // of the request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "获取权限成功", Toast.LENGTH_SHORT).show();
                    downloadAPK(appUrl, appVersion);
                } else {
                    Toast.makeText(this, "获取权限失败，请手动打开手机存储权限，确认下载最新版本", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //下载新版本
    private void downloadAPK(String appUrl, String appVersion) {
        // Horizontal progress from 0 to 100 that the user cannot dismiss; only the handler below
        // closes it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("新版本下载中");
        progressDialog.setMessage("正在下载中，请稍等");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // handleMessage can update the dialog. Codes: 0 is progress with the percent in arg1, 1 is
        // a download error, 2 is a file-creation error, and 3 is completion with the file name in
        // obj.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        progressDialog.setProgress(msg.arg1);
                        break;
                    case 2:
                        progressDialog.dismiss();
                        showMsg("请检查存储设置");
                        break;
                    case 3:
                        // The dialog is dismissed only if still showing, since a late message may
                        // arrive after it has closed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        //APP的下载路径
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS), (String) msg.obj));
                        // Both the file URI and the bare name are passed; installApk picks one
                        // depending on the SDK level.
                        installApk(uri, (String) msg.obj);
                        break;
                    case 1:
                        // The failure message appears only while the dialog is still up.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            showMsg("下载失败，请稍后再试");
                        }
                        break;
                }
            }
        };

        // The download runs on its own thread, since network I/O is not allowed on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // With storage mounted the target is Downloads/tea_V plus the version plus .apk,
                // for example tea_V3.1.4.apk for version 3.1.4; an existing file is kept and its
                // contents overwritten by FileOutputStream.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    //APP的下载路径
                    file = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/tea_V" + appVersion + ".apk");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            // A failed createNewFile reports code 2 and stops the thread before
                            // any network work.
                            handler.sendEmptyMessage(2);
                            return;
                        }
                    }
                }
                try {
                    URL url = new URL(appUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // getContentLength() returns an int, which is widened to long for the percent
                    // math below.
                    long allLength = conn.getContentLength();
                    int len = 0;
                    long total = 0;
                    byte[] buff = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = conn.getInputStream();
                    while ((len = is.read(buff)) != -1) {
                        total = total + len;
                        fos.write(buff, 0, len);
                        // Each 1024-byte chunk is flushed right away and sends a progress message.
                        fos.flush();
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        // Multiplying before dividing keeps integer precision: with allLength
                        // 2,000,000 and total 500,000, arg1 = 500,000 × 100 / 2,000,000 = 25, and
                        // using long keeps total × 100 from overflowing.
                        message.arg1 = (int) (total * 100 / allLength);
                        // Every progress message, and the completion message below, is delivered
                        // about one second after it is sent.
                        handler.sendMessageDelayed(message, 1000);
                    }
                    fos.close();
                    is.close();
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    // Only the file name is sent; the handler rebuilds the full path inside the
                    // Downloads directory.
                    message.obj = file.getName();
                    handler.sendMessageDelayed(message, 1000);
                } catch (Exception e) {
                    // Any exception in the connection, read or write, including a null file, is
                    // reported as code 1.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    //安装apk
    private void installApk(Uri uri, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, HomeApplication.installFP, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            // Below API 24 the plain file URI built by the handler is passed to the installer.
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);
        }
        // Ends this app's own process once the installer intent has been sent.
        android.os.Process.killProcess(android.os.Process.myPid());
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.restartPackage(getPackageName());
    }

}
