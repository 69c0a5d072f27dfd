/*
 * Serializable container for a shop's money figures, declared as the inner payload of
 * ApiService.shopBusinessVolume, inside two nested ResponseData wrappers. Only shopId is numeric.
 * Every amount is held as a String exactly as set, so comparing or summing amounts needs parsing
 * first, and a field that was never set stays null rather than zero.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class ShopBusinessVolumeInfo implements Serializable {
    /**
     * Primitive int, so an id that was never set reads as 0 rather than null, unlike the String
     * amounts below.
     */
    private int shopId;
    private String amount;   //帐户可提现余额
    private String returnDeposit;
    private String incomeFreight; //邮费收入
    private String incomeDeposit; //订单收入
    private String commission;   //推广员佣金
    private String payOrderTotal;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReturnDeposit() {
        return returnDeposit;
    }

    public void setReturnDeposit(String returnDeposit) {
        this.returnDeposit = returnDeposit;
    }

    public String getIncomeFreight() {
        return incomeFreight;
    }

    public void setIncomeFreight(String incomeFreight) {
        this.incomeFreight = incomeFreight;
    }

    public String getIncomeDeposit() {
        return incomeDeposit;
    }

    public void setIncomeDeposit(String incomeDeposit) {
        this.incomeDeposit = incomeDeposit;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getPayOrderTotal() {
        return payOrderTotal;
    }

    public void setPayOrderTotal(String payOrderTotal) {
        this.payOrderTotal = payOrderTotal;
    }
}
