/*
 * Serializable shipping address read through getters only. With no setters or constructor, its
 * fields are filled by reflection or deserialization and otherwise stay 0 or null.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private int id;
    private String isDefault;   //"1" 默认
    private String contactName;
    private String contactPhone;
    private String contactAddr;   //省市区
    private String contactAddrDetail;
    /**
     * Province, city and county are kept separately as well as inside the combined contactAddr, so
     * each part can be read without splitting that string.
     */
    private String province;
    private String city;
    private String county;

    public int getId() {
        return id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactAddr() {
        return contactAddr;
    }

    public String getContactAddrDetail() {
        return contactAddrDetail;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }
}
