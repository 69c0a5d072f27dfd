/*
 * Builds the about-us screen: it shows the app version and a fixed customer-service number and
 * routes row taps through onClick. Company info, user service agreement and privacy policy all
 * open AgreementActivity, told apart only by the int extra "type" (4, 1 and 2), which picks the
 * title and whether text is fetched or a privacy web page is loaded. The cancel-account row opens
 * CancelAccountActivity, and the service row asks for confirmation in a dialog before opening the
 * phone dialer.
 */
package com.garvebex.ask.tea.activity.my.company;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.common.DeviceUtils;
import com.dordabex.customize.dialog.AlertDialog;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

public class CompanyActivity extends BaseTitleActivity {
    LinearLayout ll_current_version, ll_companyInfo, ll_customer_service, ll_user_service_agreement, ll_privacy_policy,ll_cancel_account;
    TextView tv_current_version,tv_customer_service_number;;
    /**
     * Used both as the displayed number and in the tel: URI, so changing it here changes both.
     */
    String number = "13800000000";

    @Override
    public void start() {
        setTitle("关于我们");
        ll_current_version = findViewById(R.id.ll_current_version);
        ll_current_version.setOnClickListener(this);
        tv_current_version = findViewById(R.id.tv_current_version);
        ll_companyInfo = findViewById(R.id.ll_companyInfo);
        ll_companyInfo.setOnClickListener(this);
        ll_user_service_agreement = findViewById(R.id.ll_user_service_agreement);
        ll_user_service_agreement.setOnClickListener(this);
        ll_privacy_policy = findViewById(R.id.ll_privacy_policy);
        ll_privacy_policy.setOnClickListener(this);
        ll_cancel_account = findViewById(R.id.ll_cancel_account);
        ll_cancel_account.setOnClickListener(this);
        tv_customer_service_number = findViewById(R.id.tv_customer_service_number);
        ll_customer_service = findViewById(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);
        String versionName = DeviceUtils.getVersionName(this);
        // A version name of 1.2.0, for example, is shown as V1.2.0.
        tv_current_version.setText("V" + versionName);
        tv_customer_service_number.setText(number);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_companyInfo://企业信息
                // Type 4 gives AgreementActivity its company-information title and an agreement
                // fetch with type "4".
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.ll_user_service_agreement://用户服务协议
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_customer_service://客服电话
                AlertDialog alertDialog = new AlertDialog(this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle("拨打客服电话")
                        .setMsg(number)
                        .setNegativeButton("取消", R.color.gray, null)
                        .setPositiveButton("确认", R.color.black, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call, so no call permission is needed.
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + number));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                alertDialog.show();
                break;
            case R.id.ll_privacy_policy://隐私政策
                intent = new Intent(this, AgreementActivity.class);
                // Type 2 is the only value for which AgreementActivity hides the text view and
                // loads a fixed page in a WebView instead of calling the agreement API.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_cancel_account://注销账号
                intent=new Intent(this,CancelAccountActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_company;
    }
}
