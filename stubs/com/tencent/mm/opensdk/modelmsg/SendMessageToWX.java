// Stand-in for the messaging SDK's SendMessageToWX (not served): the share-a-message request.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public int scene;
    }
}
