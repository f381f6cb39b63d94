/*
 * Splits the raw answer on ';' and keeps, for each known part, the text between 'key={' and the
 * last '}'. A missing or malformed part leaves its field null, and so does an empty input.
 */
package com.quadavan.hiyd.wallet.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer to a payment: "resultStatus={9000};memo={...};result={...}". resultStatus 9000
 * is paid, 8000 still being confirmed, 6001 cancelled, 6002 network error, 4000 failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result"; in the other order the status would be stored as result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf keeps inner braces, so "result={a{b}}" yields "a{b}".
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
