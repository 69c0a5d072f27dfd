/*
 * One product listing as returned by the server, with the shop and brand it belongs to, its
 * category, pictures, price, stock and limits, plus an order id and code. There are no setters, so
 * every value comes from Gson. The class is Serializable, so a listing can be passed whole in an
 * Intent.
 */
package com.dordabex.network.entity;

import java.io.Serializable;
import java.util.List;

public class PublishInfo implements Serializable {
    private int id;
    private int userId;   //发布者（店主）
    private int shopId;
    private String shopName;
    private String trademark;
    private String addr;
    private String goodsTypeName;
    private String place;   //产地
    private List<String> pics;
    private String descr;
    /**
     * Price, weight, stock, limit, deposit and postage are all strings. Convert them before
     * comparing, since as text "9" sorts after "10".
     */
    private String price;
    private String count;   //每份克数
    private String total;   //库存
    private String buyLimit;   //限购
    private String name;
    private String unit;
    private String deposit;   //押金
    private String postage;   //邮费
    private int goodsTypeId;
    private int brandId;
    private String brandName;
    private int enable;   //1 上架 0 下架
    /**
     * orderId is a String, while id, shopId, userId and the other ids here are ints, so compare it
     * with equals.
     */
    private String orderId;
    private String orderCode;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTrademark() {
        return trademark;
    }

    public String getAddr() {
        return addr;
    }

    public String getGoodsTypeName() {
        return goodsTypeName;
    }

    public String getPlace() {
        return place;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getDescr() {
        return descr;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public String getTotal() {
        return total;
    }

    public String getBuyLimit() {
        return buyLimit;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getPostage() {
        return postage;
    }

    public int getGoodsTypeId() {
        return goodsTypeId;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getEnable() {
        return enable;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }
}
