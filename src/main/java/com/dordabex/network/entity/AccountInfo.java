/*
 * Serializable record of a cash-out account: holder name, account code, phone and payout type,
 * read through getters only. No constructor or setter appears here, so the fields keep 0 or null
 * unless filled by reflection or deserialization.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private int id;
    private String accountName;
    private String accountCode;
    private String accountTel;
    private String cashOutType;   //1 支付宝

    public int getId() {
        return id;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountTel() {
        return accountTel;
    }

    public String getCashOutType() {
        return cashOutType;
    }
}
