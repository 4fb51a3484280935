// Stand-in for a library's message target (R8 name x2.c_2) that a posted runnable forwards a
// code and message to: g = handle.
package x2;

public interface c_2 {
    void g(int code, Object message);
}
