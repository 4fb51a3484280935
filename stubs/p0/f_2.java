// Stand-in for Media3's ListenerSet.Event (R8 name p0.f_2): a = invoke on one listener.
package p0;

public interface f_2 {
    void a(Object listener);
}
