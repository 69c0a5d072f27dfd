/*
 * Reads the resultStatus, result and memo keys from the raw payment map once, in the constructor.
 * A missing key leaves its field null, and toString joins all three.
 */
package com.garvebex.ask.tea.alipay;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 返回的 Map）
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Later changes to rawResult are not seen.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * 9000 支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", result=" + result + ", memo=" + memo;
    }
}
