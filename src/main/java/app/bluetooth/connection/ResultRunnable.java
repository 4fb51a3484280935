package app.bluetooth.connection;

import java.util.HashMap;

public final class ResultRunnable implements Runnable {
    public final l8.k_2 result;
    public final int kind;

    public ResultRunnable(l8.k_2 result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    /**
     * Kind 0 reports a "save_failed" error, kinds 1 to 3 reply with null, and 4, 5 and any other
     * kind reply with an empty map.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                l8.k_2 result31 = result;
                result31.c("save_failed", "Cannot save APK", null);
                break;
            }
            case 1:
                result.a(null);
                break;
            case 2:
                result.a(null);
                break;
            case 3:
                result.a(null);
                break;
            case 4:
                l8.k_2 r1 = result;
                r1.a(new HashMap<String, Object>());
                break;
            case 5:
                result.a(new HashMap<String, Object>());
                break;
            default:
                l8.k_2 r2 = result;
                r2.a(new HashMap<String, Object>());
                break;
        }
    }
}
