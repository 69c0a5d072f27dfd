/*
 * Collects shipping details for one order and submits them to the server. The caller passes
 * "orderId" and "orderCode". Tapping the company field opens ExpressCompanyActivity for a result,
 * whose name and code are kept in fields and shown in that field. Tapping the ship button checks
 * the tracking number and company text; shopDealWith then posts everything and closes the screen
 * on success.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ShippingInformationActivity extends BaseTitleActivity {

    TextView et_logisticsCompany, tv_shipping;
    EditText et_logisticsNumber;

    /**
     * Set only from the ExpressCompanyActivity result, so both stay null until a company has been
     * picked.
     */
    String expressName;
    String expressCode;
    String orderId;
    String orderCode;

    @Override
    public void start() {
        setTitle("填写发货信息");

        // Both come from the launching Intent and are sent unchanged; they are null if the caller
        // did not supply them.
        orderId = getIntent().getStringExtra("orderId");
        orderCode = getIntent().getStringExtra("orderCode");

        et_logisticsNumber = this.findViewById(R.id.et_logisticsNumber);
        et_logisticsCompany = this.findViewById(R.id.et_logisticsCompany);
        tv_shipping = this.findViewById(R.id.tv_shipping);
        tv_shipping.setOnClickListener(this);
        et_logisticsCompany.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_shipping) {  //发货
            checkInputData();
        } else if (v.getId() == R.id.et_logisticsCompany) {
            Intent intent = new Intent(this, ExpressCompanyActivity.class);
            // Request code 100 ties this launch to the check in onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the list, leaves the previously chosen company
        // in place.
        if (resultCode == RESULT_OK && requestCode == 100) {
            expressName = data.getStringExtra("expressName");
            expressCode = data.getStringExtra("expressCode");
            et_logisticsCompany.setText(expressName);
        }
    }

    private void checkInputData() {

        // Trimming makes input of only spaces count as empty. The first failing check shows its
        // message and returns, so each tap shows at most one message.
        String logisticsNumber = et_logisticsNumber.getText().toString().trim();
        if (TextUtils.isEmpty(logisticsNumber)) {
            showMsg("请输入物流单号");
            return;
        }
        String logisticsCompany = et_logisticsCompany.getText().toString().trim();
        if (TextUtils.isEmpty(logisticsCompany)) {
            showMsg("请输入物流公司");
            return;
        }

        shopDealWith(logisticsNumber);
    }

    /**
     * 订单发货
     */
    public void shopDealWith(String logisticsNumber) {
        // The token read from shared preferences defaults to an empty string when none is stored.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Map map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("orderCode", orderCode);
        // The typed tracking number is sent under "expressCode", while the picked company's code
        // goes under "expressId".
        map.put("expressCode", logisticsNumber);
        map.put("expressId", this.expressCode);
        map.put("expressName", expressName);

        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        // On success the screen closes without setting a result. On failure the server's display
        // message is shown and the entered data stays for another try.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().shopDealWith(token, body), new ResponseListener() {
            @Override
            public void Success(Object o) {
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

    @Override
    public int setContainsLayout() {
        return R.layout.act_shipping;
    }
}
