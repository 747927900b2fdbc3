/*
 * Copies the "resultStatus", "result" and "memo" entries from a payment result map into fields.
 * Only resultStatus is exposed, through its getter.
 */
package com.example.aplipay;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 返回的 Map）
 * resultStatus：9000 成功，8000 处理中，其它为失败
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A key missing from the map leaves the matching field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
