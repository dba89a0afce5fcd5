/*
 * Copies resultStatus and result from a pay answer map into two strings.
 */
package com.quaveren.ata.module.bean;

import java.util.Map;

/**
 * The Alipay SDK's pay answer (PayTask.payV2): resultStatus "9000" is a completed payment; result is
 * the signed text the server checks.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // With a null map, both fields stay null, so callers must allow for null from both
        // getters.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
