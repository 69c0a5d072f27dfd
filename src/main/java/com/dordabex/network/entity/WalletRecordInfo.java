/*
 * One wallet withdrawal record. cashOutType is a String code while status is an int, so they are
 * compared differently: for example "3".equals(getCashOutType()) but getStatus() == 2.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class WalletRecordInfo implements Serializable {
    private String cashOutType;   //1 支付宝 2 微信 3 银行卡
    private int status;   //0 申请提现 1 提现中 2 已完成
    private String createTime;
    private String cashOut;
    private String cashReason;

    public String getCashOutType() {
        return cashOutType;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCashOut() {
        return cashOut;
    }

    public String getCashReason() {
        return cashReason;
    }
}
