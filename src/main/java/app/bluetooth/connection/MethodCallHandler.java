package app.bluetooth.connection;

import com.zennonor.app.MainActivity;

public final class MethodCallHandler implements m8.o_2 {
    public final MainActivity activity;
    public final int kind;

    public MethodCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(m8.n_2 call, m8.p_2 result) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                MainActivity.k(activity, call, (l8.k_2) result);
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                MainActivity.j(activity, call, (l8.k_2) result);
                break;
            }
            default: {
                String method4;
                method4 = call.a;
                if (!h9.i_2.a(method4, "saveImage")) {
                    l8.k_2 r8 = (l8.k_2) result;
                    r8.b();
                    break;
                }
                // The argument must be a non-empty byte array. Either failure, or any exception
                // from saving, is reported as "save_failed" rather than thrown.
                try {
                    Object imageObj;
                    imageObj = call.b;
                    byte[] imageBytes;
                    if (imageObj instanceof byte[]) {
                        imageBytes = (byte[]) imageObj;
                    } else {
                        imageBytes = null;
                    }
                    if (imageBytes == null) {
                        throw new IllegalArgumentException("Missing poster image");
                    }
                    if (imageBytes.length == 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    activity.m(imageBytes);
                    l8.k_2 r6 = (l8.k_2) result;
                    r6.a(Boolean.TRUE);
                } catch (Exception e) {
                    l8.k_2 r3 = (l8.k_2) result;
                    r3.c("save_failed", "Cannot save invitation poster", null);
                }
                break;
            }
        }
    }
}
