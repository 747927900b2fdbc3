/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app): there is no Alipay here, so a payment is
 * never made: payV2 answers that the user cancelled (resultStatus "6001"). Only a test may
 * make it answer otherwise, with setNextAnswer(...), which holds for the next payV2 call only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests: what the next payV2 call answers (then back to "6001", cancelled). */
    public static synchronized void setNextAnswer(String resultStatus, String result, String memo) {
        nextAnswer = answer(resultStatus, result, memo);
    }

    private static synchronized Map<String, String> takeAnswer() {
        Map<String, String> taken = nextAnswer;
        nextAnswer = null;
        return taken != null ? taken : answer("6001", "", "用户取消");
    }

    /** Pays the order; called off the main thread. Keys: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // The order info and the loading flag are ignored here. Unlike the SDK, this never opens a
        // payment.
        return takeAnswer();
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", result);
        answer.put("memo", memo);
        return answer;
    }
}
