/*
 * Groups a shop's merchant number, id, name and trademark with a list of TasteInfo items, each
 * carrying its own price, deposit, postage, count and picture fields. Both classes are
 * Serializable, so a whole instance can be put into an Intent or Bundle, provided the lists and
 * their contents are serializable too. Amounts and quantities are kept as strings, so code that
 * does arithmetic on them must parse them first.
 */
package com.garvebex.ask.tea.entity;

import java.io.Serializable;
import java.util.List;

public class CartSubmitBean implements Serializable {
    private int merchant;
    private int shopId;
    private String shopName;
    private String trademark;
    /**
     * Null until setTasteInfoList is called; the getter returns that same list, so changes made
     * through it are seen here.
     */
    private List<TasteInfo> tasteInfoList;

    public int getMerchant() {
        return merchant;
    }

    public void setMerchant(int merchant) {
        this.merchant = merchant;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTrademark() {
        return trademark;
    }

    public void setTrademark(String trademark) {
        this.trademark = trademark;
    }

    public List<TasteInfo> getTasteInfoList() {
        return tasteInfoList;
    }

    public void setTasteInfoList(List<TasteInfo> tasteInfoList) {
        this.tasteInfoList = tasteInfoList;
    }

    /**
     * Repeats the shop id, name and trademark so each item carries its shop's values apart from
     * the outer bean. These are set independently, and nothing here keeps them equal to the outer
     * fields.
     */
    public static class TasteInfo implements Serializable {
        private int id;
        private String name;
        private String desc;
        /**
         * count, total, price, deposit and postage are strings, null until set; a value such as
         * "12.50" must be parsed before use, and parsing fails on null or "".
         */
        private String count;
        private String unit;
        private String total;
        private String price;
        private String deposit;
        private String postage;
        private List<String> pics;
        /**
         * shopId and trademark have setters only here, so reading them back needs the outer bean's
         * getters.
         */
        private int shopId;
        private String shopName;
        private String trademark;
        private String tasteTotal;   //购物车数量，直接购买时为 null

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * name, unit and total can be written but not read back through this class.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setTotal(String total) {
            this.total = total;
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

        public List<String> getPics() {
            return pics;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setTrademark(String trademark) {
            this.trademark = trademark;
        }

        /**
         * Check for null before parsing, since a direct purchase leaves it unset.
         */
        public String getTasteTotal() {
            return tasteTotal;
        }

        public void setTasteTotal(String tasteTotal) {
            this.tasteTotal = tasteTotal;
        }
    }
}
