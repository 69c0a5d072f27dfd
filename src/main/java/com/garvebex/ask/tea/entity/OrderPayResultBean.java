/*
 * Holds the pay outcome code and the list of order codes it covers, set through setters only.
 */
package com.garvebex.ask.tea.entity;

import java.util.List;

public class OrderPayResultBean {
    private int payResult;   //1 支付成功 0 失败
    private List<String> orderCodeList;

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public void setOrderCodeList(List<String> orderCodeList) {
        this.orderCodeList = orderCodeList;
    }
}
