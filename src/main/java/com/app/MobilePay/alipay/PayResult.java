/*
 * Copies the resultStatus, result and memo entries into fields once; a null map or a missing key
 * leaves that field null.
 */
package com.app.MobilePay.alipay;

import java.util.Map;

/** The result map of the Alipay SDK's PayTask.payV2. */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
