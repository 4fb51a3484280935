// Stand-in for Media3's ListenerSet.ListenerHolder (R8 name p0.h_2): a = the listener, b = the
// builder of the event flags seen this iteration, c = needs the iteration-finished event,
// d = released.
package p0;

import java.util.BitSet;

public final class h_2 {
    public final Object a;
    public final Flags b = new Flags();
    public boolean c;
    public boolean d;

    public h_2(Object listener) {
        this.a = listener;
    }

    /** The flag-set builder (its R8 name does not appear in the files); a = add. */
    public static final class Flags {
        public final BitSet flags = new BitSet();

        public void a(int flag) {
            flags.set(flag);
        }
    }
}
