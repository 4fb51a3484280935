// Stand-in for the library holder (R8 name c8.d) whose c is the message target (x2.c_2).
package c8;

public final class d {
    public final Object c;

    public d(x2.c_2 target) {
        this.c = target;
    }
}
