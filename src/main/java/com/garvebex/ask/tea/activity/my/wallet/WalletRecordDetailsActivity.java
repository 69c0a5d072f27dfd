/*
 * Shows one bill record passed in by WalletRecordActivity under the "WalletRecordInfo" extra,
 * filling each label once in start.
 */
package com.garvebex.ask.tea.activity.my.wallet;

import android.widget.TextView;

import com.dordabex.network.entity.WalletRecordInfo;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

public class WalletRecordDetailsActivity extends BaseTitleActivity {

    TextView tv_money, tv_status, tv_type, tv_time, tv_code, tv_cashReason;

    WalletRecordInfo recordInfo;

    @Override
    public int setContainsLayout() {
        return R.layout.act_wallet_record_details;
    }

    @Override
    public void start() {
        setTitle("详情");
        tv_money = findViewById(R.id.tv_money);
        tv_status = findViewById(R.id.tv_status);
        tv_type = findViewById(R.id.tv_type);
        tv_time = findViewById(R.id.tv_time);
        tv_code = findViewById(R.id.tv_code);
        tv_cashReason = findViewById(R.id.tv_cashReason);

        recordInfo = (WalletRecordInfo) getIntent().getSerializableExtra("WalletRecordInfo");

        String cashOutType = recordInfo.getCashOutType();
        // Codes "3", "2" and "1" each pick a fixed label; any other code leaves tv_type as laid
        // out.
        if (cashOutType.equals("3")) {
            tv_type.setText("银行卡");
        } else if (cashOutType.equals("2")) {
            tv_type.setText("微信");
        } else if (cashOutType.equals("1")) {
            tv_type.setText("支付宝");
        }

        int status = recordInfo.getStatus();//0申请提现，1提现中，2已完成
        // A status outside 0 to 2 leaves tv_status unchanged.
        if (status==0){
            tv_status.setText("申请提现");
        }else if (status==1){
            tv_status.setText("提现中");
        }else if (status==2){
            tv_status.setText("已完成");
        }

        // Creation time is shown as the server sent it.
        tv_time.setText(recordInfo.getCreateTime());
        // A leading minus is dropped for display: "-50.00" shows as "50.00", while "50.00" shows
        // unchanged.
        tv_money.setText(recordInfo.getCashOut().contains("-")? recordInfo.getCashOut().substring(1):recordInfo.getCashOut());
        tv_cashReason.setText(recordInfo.getCashReason());
    }

}
