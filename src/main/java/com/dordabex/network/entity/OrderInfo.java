package com.dordabex.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One order as the server sends it: its code and payment data, the shop it belongs to, its product
 * lines, the contact it ships to, the money fields and the time of each step. The class and every
 * nested bean implement Serializable, which Java's default serialization needs for each object it
 * reaches, so the whole order can be put into an Intent or Bundle. There are no setters, so the
 * values come only from parsing or deserialization.
 */
public class OrderInfo implements Serializable {
    private int id;
    private String orderCode;
    private int payType;   //1 微信 2 支付宝
    private String aliPayId;
    private int status;
    private int shopId;
    private List<TasteVosBean> tasteVos;
    private ShopVoBean shopVo;
    /**
     * Money fields such as realPrice, freightPrice and depositPrice are strings. Convert them, for
     * example with BigDecimal, before adding or comparing; as text, "9.00" sorts after "10.00".
     */
    private String realPrice;
    private String createTime;
    private String payTime;
    private String sendTime;
    private String finishTime;
    private String contact;
    private String contactPhone;
    private String contactAddr;
    private String freightPrice;

    public int getId() {
        return id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public int getPayType() {
        return payType;
    }

    public String getAliPayId() {
        return aliPayId;
    }

    public int getStatus() {
        return status;
    }

    public int getShopId() {
        return shopId;
    }

    public List<TasteVosBean> getTasteVos() {
        return tasteVos;
    }

    public ShopVoBean getShopVo() {
        return shopVo;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getContact() {
        return contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactAddr() {
        return contactAddr;
    }

    public String getFreightPrice() {
        return freightPrice;
    }

    /**
     * One product line of the order: tasteId with its quantity and deposit as strings, and tasteVo
     * holding the product fields nested under that key.
     */
    public static class TasteVosBean implements Serializable {
        private TasteVoBean tasteVo;
        private int tasteId;
        private String tasteTotal;
        private String depositPrice;

        public TasteVoBean getTasteVo() {
            return tasteVo;
        }

        public int getTasteId() {
            return tasteId;
        }

        public String getTasteTotal() {
            return tasteTotal;
        }

        public String getDepositPrice() {
            return depositPrice;
        }

        public static class TasteVoBean implements Serializable {
            /**
             * Declared as Object so Gson accepts either JSON form. Gson's built-in handling yields
             * a String for a JSON string and an ArrayList for an array, so callers must test with
             * instanceof before use. Both runtime types are Serializable, which keeps this bean
             * serializable.
             */
            private Object pics;   //JSON 字符串或字符串数组
            private String name;
            private String shopName;
            private String count;
            private String price;
            private String deposit;
            private String descr;

            public Object getPics() {
                return pics;
            }

            public String getName() {
                return name;
            }

            public String getShopName() {
                return shopName;
            }

            public String getCount() {
                return count;
            }

            public String getPrice() {
                return price;
            }

            public String getDeposit() {
                return deposit;
            }

            public String getDescr() {
                return descr;
            }
        }
    }

    /**
     * Only the trademark, name and userId keys are read from the nested shop object.
     */
    public static class ShopVoBean implements Serializable {
        private String trademark;
        private String name;
        private int userId;

        public String getTrademark() {
            return trademark;
        }

        public String getName() {
            return name;
        }

        public int getUserId() {
            return userId;
        }
    }
}
