/*
 * One shop's profile, including its region split into province, city and county plus a street
 * address and door photo. Unlike most beans here, many text fields have setters, so they can be
 * changed after parsing. id, userId, type, companyType and shopTel have no setters and are only
 * filled by Gson. The class is Serializable for passing in an Intent.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class ShopInfo implements Serializable {
    private int id;
    private int userId;
    private String name;
    private int type;   //0 品牌店 其它 零售店
    private String trademark;
    /**
     * pics is a single String here, not a List like the pics fields of the other beans.
     */
    private String pics;   //门头照
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * phone and shopTel are separate fields, and only phone has a setter.
     */
    private String phone;
    private String companyType;
    private String shopTel;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getTrademark() {
        return trademark;
    }

    public void setTrademark(String trademark) {
        this.trademark = trademark;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getShopTel() {
        return shopTel;
    }
}
