/*
 * Result of creating orders: the list of created order codes, so one request can yield several,
 * plus the data for starting either an Alipay payment (aliPayId) or a WeChat Pay payment
 * (signObj). There are no setters; every value comes from Gson.
 */
package com.dordabex.network.entity;

import java.util.List;

public class OrderCreateResultInfo {
    private List<String> orderCodes;
    private String aliPayId;   //支付宝订单信息
    private WeiXinSign signObj;   //微信支付参数

    public List<String> getOrderCodes() {
        return orderCodes;
    }

    public String getAliPayId() {
        return aliPayId;
    }

    public WeiXinSign getSignObj() {
        return signObj;
    }

    /**
     * The six values of a WeChat Pay app payment request. All are kept as strings, timestamp
     * included.
     */
    public static class WeiXinSign {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
