// Stand-in for share_plus's ShareSuccessManager (R8 name y7.b_2): b = isCalledBack, a = the pending
// callback.
package y7;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b_2 {
    public final AtomicBoolean b = new AtomicBoolean();
    public Object a;
}
