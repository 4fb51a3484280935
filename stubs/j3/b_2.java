// Stand-in for androidx.window's WindowInfoTrackerImpl (not served; R8 name): b = its window backend.
package j3;

public final class b_2 {
    public final Object b;

    public b_2(k3.a_2 backend) {
        this.b = backend;
    }
}
