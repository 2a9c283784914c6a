/*
 * Parses the map returned by the Alipay auth call into three strings; any field whose key is
 * absent stays null.
 */
package com.fentalix.shtp.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：由 AuthTask.authV2 返回的 Map 解析出 resultStatus、auth_code 与 result_code
 */
public class AuthResult {

    private String resultStatus;    // 9000 为授权成功
    private String resultCode;      // 200 为业务成功
    private String authCode;        // 授权码

    /**
     * @param rawResult      authV2 返回的结果，含 resultStatus 与 result（形如 k1="v1"&k2="v2"）
     * @param removeBrackets 为 true 时去掉 result 中各值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result `result_code="200"&auth_code="A1"` with removeBrackets true gives
        // resultCode 200 and authCode A1; other keys are ignored.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            // Skips pairs with no '=' or an empty key; splitting at the first '=' keeps any later
            // '=' inside the value.
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeQuotes(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * Strips at most one quote from each end, and each end independently, so a quote on only one
     * side is still removed.
     */
    private static String removeQuotes(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
