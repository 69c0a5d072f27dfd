/*
 * Collects a shop certification form in one mutable object: shop type, name, trademark and
 * pictures; the address as province, city, county and street; the company's name, license, type
 * and code; and the manager's name, phone, ID number and the front and back ID card images. Every
 * field is a String with a getter and a setter. Pictures are held as one string rather than a
 * list.
 */
package com.garvebex.ask.tea.entity;

public class ShopCertificationBean {
    // "" until filled in: the screens compare and join these values
    private String type = "";   //1 品牌代理 2 传统零售
    private String name = "";
    private String trademark = "";
    private String pics = "";
    /**
     * province, city and county are kept apart from address, so each part can be set and read on
     * its own.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    private String phone = "";
    private String companyName = "";
    private String license = "";
    private String companyType = "";
    private String companyCode = "";
    private String manageName = "";
    private String manageTel = "";
    private String manageIdcard = "";
    /**
     * idcardFront and idcardBack are set independently of manageIdcard and of each other.
     */
    private String idcardFront = "";
    private String idcardBack = "";

    public String getType() {
        return type;
    }

    /**
     * Each setter stores whatever it receives, including null, which replaces the "" default; code
     * that compares or joins the values would then meet null. The same holds for every setter
     * below.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getManageName() {
        return manageName;
    }

    public void setManageName(String manageName) {
        this.manageName = manageName;
    }

    public String getManageTel() {
        return manageTel;
    }

    public void setManageTel(String manageTel) {
        this.manageTel = manageTel;
    }

    public String getManageIdcard() {
        return manageIdcard;
    }

    public void setManageIdcard(String manageIdcard) {
        this.manageIdcard = manageIdcard;
    }

    public String getIdcardFront() {
        return idcardFront;
    }

    public void setIdcardFront(String idcardFront) {
        this.idcardFront = idcardFront;
    }

    public String getIdcardBack() {
        return idcardBack;
    }

    public void setIdcardBack(String idcardBack) {
        this.idcardBack = idcardBack;
    }
}
