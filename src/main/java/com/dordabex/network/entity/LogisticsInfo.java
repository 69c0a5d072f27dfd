/*
 * Parcel tracking result. com and nu identify the parcel that was queried, data holds the tracking
 * steps, and returnCode together with message is what to check when the lookup did not succeed.
 */
package com.dordabex.network.entity;

import java.util.List;

public class LogisticsInfo {
    private String returnCode;   //查询失败时才有
    private String message;
    private List<DataBean> data;
    private String com;   //快递公司编码
    private String nu;   //快递单号

    public String getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getCom() {
        return com;
    }

    public String getNu() {
        return nu;
    }

    /**
     * One tracking step. time and status are kept as the raw strings from the response, not
     * parsed.
     */
    public static class DataBean {
        private String context;
        private String time;
        private String status;

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }
    }
}
