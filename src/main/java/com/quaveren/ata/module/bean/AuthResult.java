/*
 * Reads an auth answer map into three strings: resultStatus and result are copied from the map,
 * and resultCode is taken from result's key=value pairs.
 */
package com.quaveren.ata.module.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay SDK's auth answer (AuthTask.authV2): resultStatus "9000" with result_code "200" is a
 * granted authorization. result is "key=value&..." text (success, result_code, auth_code, ...).
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;

    /**
     * removeBrackets: the values in result come quoted ("200") and are unquoted.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // With a null map, all three fields stay null, so callers must allow for null from every
        // getter.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (!TextUtils.isEmpty(result)) {
            // For example, result success="true"&result_code="200"&auth_code="x" splits into three
            // pairs, and with removeBrackets only "200" becomes 200 in resultCode.
            for (String pair : result.split("&")) {
                // Every matching pair overwrites resultCode, so if the key repeats, the last one
                // wins. If no pair matches, resultCode stays null.
                if (pair.startsWith("result_code=")) {
                    resultCode = value(pair.substring("result_code=".length()), removeBrackets);
                }
            }
        }
    }

    private static String value(String value, boolean removeBrackets) {
        // The length check keeps a lone quote character as it is; "\"\"" becomes an empty string.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
