// Stand-in for the payment SDK's PayTask (not served): no payment is ever made here, so every
// order is answered as unpaid, in the result map the SDK gives for an order the user did not pay.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Both arguments are ignored and no payment page opens.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "unpaid");
        return answer;
    }
}
