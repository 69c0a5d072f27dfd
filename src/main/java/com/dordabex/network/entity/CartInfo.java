/*
 * Models the cart as the server returns it: one CartInfo per merchant, each holding that
 * merchant's cart lines, and each line carrying its product details in TasteDetailBean. Gson fills
 * the lists and details. The two choosed fields start as "" and are changed only through their
 * setters, one for a merchant group and one for a single line. Nothing links the group flag to its
 * lines, so keeping them in step is up to the code that calls the setters.
 */
package com.dordabex.network.entity;

import java.util.List;

public class CartInfo {
    private List<TasteListBean> tasteList;
    private int merchant;   //店主用户ID
    /**
     * Gson builds the object through the implicit no-argument constructor, so this initializer
     * runs first and the value stays "" when the JSON has no such key. Test it with
     * "1".equals(...), which also treats "" or null as not chosen.
     */
    private String choosed = "";   //本地选中状态 "1" 选中

    public List<TasteListBean> getTasteList() {
        return tasteList;
    }

    public int getMerchant() {
        return merchant;
    }

    public String getChoosed() {
        return choosed;
    }

    public void setChoosed(String choosed) {
        this.choosed = choosed;
    }

    public static class TasteListBean {
        private int tasteId;
        private TasteDetailBean tasteDetail;
        /**
         * The quantity is text, so parse it before any arithmetic. For example, "3" and a price of
         * "12.50" give 37.50 only after both are converted.
         */
        private String tasteTotal;   //数量
        /**
         * This field has the same default and test as the group's choosed field, but it is set on
         * its own.
         */
        private String choosed = "";   //本地选中状态 "1" 选中

        public int getTasteId() {
            return tasteId;
        }

        public TasteDetailBean getTasteDetail() {
            return tasteDetail;
        }

        public String getTasteTotal() {
            return tasteTotal;
        }

        public String getChoosed() {
            return choosed;
        }

        public void setChoosed(String choosed) {
            this.choosed = choosed;
        }

        /**
         * Product fields of a cart line. Every value except id and shopId is a String, and pics is
         * a list of strings.
         */
        public static class TasteDetailBean {
            private int id;
            private String name;
            private String descr;
            private String count;
            private String unit;
            private String total;
            private String price;
            private String deposit;
            private String postage;
            private List<String> pics;
            private int shopId;
            private String shopName;
            private String trademark;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescr() {
                return descr;
            }

            public String getCount() {
                return count;
            }

            public String getUnit() {
                return unit;
            }

            public String getTotal() {
                return total;
            }

            public String getPrice() {
                return price;
            }

            public String getDeposit() {
                return deposit;
            }

            public String getPostage() {
                return postage;
            }

            public List<String> getPics() {
                return pics;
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
        }
    }
}
