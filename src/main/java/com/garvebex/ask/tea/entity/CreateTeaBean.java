/*
 * Collects the fields of a new tea listing: pictures, name, description, place and address,
 * quantities and buy limit, prices, and the goods type and brand, each as an id plus its name. It
 * is Serializable, so an instance can be put in an Intent or Bundle as long as pics holds a
 * serializable list. Values entered as text stay strings, while the type and brand ids are ints.
 */
package com.garvebex.ask.tea.entity;

import java.io.Serializable;
import java.util.List;

public class CreateTeaBean implements Serializable {
    private List<String> pics;
    private String name;
    private String descr;
    private String place;
    private String addr;
    /**
     * count, total, buyLimit, price, deposit and postage are strings, null until set; convert them
     * before comparing, because as text "10" sorts before "5".
     */
    private String count;
    private String total;
    private String buyLimit;
    private String price;
    private String deposit;
    private String postage;
    /**
     * goodsTypeId and goodsTypeName are set separately, nothing keeps the pair in step, and an
     * unset id reads 0.
     */
    private int goodsTypeId;
    private String goodsTypeName;
    /**
     * The same holds for brandId and brandName.
     */
    private int brandId;
    private String brandName;

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    /**
     * name has no getter, so it cannot be read back from this class.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getBuyLimit() {
        return buyLimit;
    }

    public void setBuyLimit(String buyLimit) {
        this.buyLimit = buyLimit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public int getGoodsTypeId() {
        return goodsTypeId;
    }

    public void setGoodsTypeId(int goodsTypeId) {
        this.goodsTypeId = goodsTypeId;
    }

    public String getGoodsTypeName() {
        return goodsTypeName;
    }

    public void setGoodsTypeName(String goodsTypeName) {
        this.goodsTypeName = goodsTypeName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
