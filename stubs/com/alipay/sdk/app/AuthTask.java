// Stand-in for the payment SDK's AuthTask (not served): sign-in is refused, answered in the SDK's
// result map with a failed status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /**
     * Both arguments are ignored and no sign-in page opens.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "4000");
        answer.put("result", "");
        answer.put("memo", "sign-in refused");
        return answer;
    }
}
