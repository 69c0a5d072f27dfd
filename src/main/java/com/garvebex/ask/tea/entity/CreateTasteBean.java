/*
 * Holds the fields for one new taste entry: pictures, description, address, the order it refers to
 * by id and by code, and the shop and taste ids. orderId, orderCode and shopId can be set but not
 * read back.
 */
package com.garvebex.ask.tea.entity;

import java.util.List;

public class CreateTasteBean {
    private List<String> pics;
    private String descr;
    private String addr;
    private String orderId;
    private String orderCode;
    private int shopId;
    /**
     * Both int ids read 0 when never set.
     */
    private int tasteId;

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getTasteId() {
        return tasteId;
    }

    public void setTasteId(int tasteId) {
        this.tasteId = tasteId;
    }
}
