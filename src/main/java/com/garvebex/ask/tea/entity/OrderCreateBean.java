/*
 * Builds one order request from the outside in. Contact name, address, phone and pay type sit at
 * the top, followed by one ShopOrder per shop, each with its TasteDto lines. All three classes
 * have setters only, so none of their values can be read back through methods. Prices are floats,
 * so sums of them can carry rounding error; for example, 0.1f + 0.2f is not exactly 0.3f.
 */
package com.garvebex.ask.tea.entity;

import java.util.List;

public class OrderCreateBean {
    private String contact;
    private String contactAddr;
    private String contactPhone;
    private int payType;   //1 微信 2 支付宝
    private List<ShopOrder> shopOrders;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactAddr(String contactAddr) {
        this.contactAddr = contactAddr;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setShopOrders(List<ShopOrder> shopOrders) {
        this.shopOrders = shopOrders;
    }

    /**
     * One entry per shop, identified by shopId, shopName and merchant. Its four float totals are
     * stored as given, with no check that they agree.
     */
    public static class ShopOrder {
        private int shopId;
        private String shopName;
        private int merchant;
        private List<TasteDto> tasteDtos;
        /**
         * realPrice is not derived from orderPrice, freightPrice and preferential here, so each
         * one must be set by whoever fills the bean.
         */
        private float freightPrice;
        private float orderPrice;
        private float realPrice;
        private float preferential;

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setMerchant(int merchant) {
            this.merchant = merchant;
        }

        public void setTasteDtos(List<TasteDto> tasteDtos) {
            this.tasteDtos = tasteDtos;
        }

        public void setFreightPrice(float freightPrice) {
            this.freightPrice = freightPrice;
        }

        public void setOrderPrice(float orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setRealPrice(float realPrice) {
            this.realPrice = realPrice;
        }

        public void setPreferential(float preferential) {
            this.preferential = preferential;
        }

        /**
         * One line item. tasteTotal is a float even though it holds a count, so a quantity of 3 is
         * held as 3.0f.
         */
        public static class TasteDto {
            private int tasteId;
            private float tastePrice;
            private float tasteTotal;
            /**
             * The deposit and real deposit prices are set independently, just like tastePrice and
             * realPrice.
             */
            private float depositPrice;
            private float realDepositPrice;
            private float realPrice;

            public void setTasteId(int tasteId) {
                this.tasteId = tasteId;
            }

            public void setTastePrice(float tastePrice) {
                this.tastePrice = tastePrice;
            }

            public void setTasteTotal(float tasteTotal) {
                this.tasteTotal = tasteTotal;
            }

            public void setDepositPrice(float depositPrice) {
                this.depositPrice = depositPrice;
            }

            public void setRealDepositPrice(float realDepositPrice) {
                this.realDepositPrice = realDepositPrice;
            }

            public void setRealPrice(float realPrice) {
                this.realPrice = realPrice;
            }
        }
    }
}
