// Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing stand-in: no payment is made and every
// call answers unpaid, resultStatus "6001" (the user cancelled). Only a test's own call to
// setAnswerForTests may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String[] testAnswer;

    public PayTask(Activity activity) {
    }

    /** The answer as Alipay shapes it: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String[] answer = testAnswer != null ? testAnswer : new String[]{"6001", "", "用户取消"};
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer[0]);
        result.put("result", answer[1]);
        result.put("memo", answer[2]);
        return result;
    }

    /** For tests only: later payV2 calls answer with these values; a null resultStatus restores "6001". */
    public static void setAnswerForTests(String resultStatus, String result, String memo) {
        testAnswer = resultStatus == null ? null : new String[]{resultStatus, result, memo};
    }
}
