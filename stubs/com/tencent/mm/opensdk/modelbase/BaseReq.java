// Stand-in for the messaging SDK's BaseReq (not served): the base of every request sent to the app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
