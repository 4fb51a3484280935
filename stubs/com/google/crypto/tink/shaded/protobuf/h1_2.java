// Stand-in for the messaging plugin's API holder (fluwx's WXAPiHandler, not served; R8 placed it
// under this name): p is the registered messaging SDK handle, null until the app registers one.
package com.google.crypto.tink.shaded.protobuf;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class h1_2 {
    public static IWXAPI p;

    private h1_2() {
    }
}
