/*
 * Splash screen that draws edge to edge behind transparent system bars, then either counts down to
 * HomeActivity or, on first run, asks for privacy consent. The consent flag is read from
 * HomeApplication.sp; when it is true, mHandler ticks every 300 ms and opens HomeActivity once the
 * count reaches zero. Agreeing in the dialog stores the flag, initializes the IM and map services
 * and goes straight home, while disagreeing finishes the activity.
 */
package com.garvebex.ask.tea.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.StatusBarUtils;
import com.dordabex.customize.dialog.PrivacyDialog;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;

/**
 * @explain 启动页面
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent bars plus the layout flags let the splash layout extend under the status and
        // navigation bars; these window calls are only made from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        StatusBarUtils.changeStatusBarTextColor(StartActivity.this, true, R.color.white);
        setContentView(R.layout.act_start);
        // Defaults to false when no consent has been saved, so the first launch shows the dialog.
        boolean isPrivacy = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.privacyState, false);
        if (isPrivacy) {
            countDownHander();//跳转
        } else {
            showPrivacyDialog();//隐私授权
        }
    }


    /**
     * Remaining ticks. Starting at 3 with 300 ms per tick, HomeActivity opens on the fourth
     * message, about 1.2 seconds after onCreate.
     */
    private int handlerNum = 3;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (handlerNum > 0) {
                        handlerNum--;
                        Log.e("倒计时---", "" + handlerNum);
                        countDownHander();
                    } else {
                        stopCountDownHander();
                        startAct();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void countDownHander() {
        mHandler.sendEmptyMessageDelayed(1, 300);
    }

    private void stopCountDownHander() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing queued ticks stops startAct from running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDownHander();
    }

    private void startAct() {
        Intent intent = new Intent(StartActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    //隐私授权
    public void showPrivacyDialog() {
        // Back presses and outside taps cannot dismiss the dialog, so the user must agree or
        // disagree.
        new PrivacyDialog(StartActivity.this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDialogClickListener(new PrivacyDialog.OnDialogClickListener() {
                    @Override
                    public void onAgree() {
                        HomeApplication.sp.put(SharedPreferencesParameter.privacyState, true);
                        // The IM and map services are initialized only after consent has been
                        // recorded.
                        HomeApplication.initIM();
                        HomeApplication.initMap();
                        startAct();
                    }

                    @Override
                    public void onDisagree() {
                        finish();
                    }

                    @Override
                    public void onUserServiceAgreement() {
                        // Opening an agreement neither finishes this activity nor dismisses the
                        // dialog.
                        Intent intent = new Intent(StartActivity.this, AgreementActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }

                    @Override
                    public void onPrivacyPolicy() {
                        Intent intent = new Intent(StartActivity.this, AgreementActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
