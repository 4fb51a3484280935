// Stand-in for the record plugin's RecordConfig (R8 name j7.c_2): i = use the legacy MediaRecorder
// engine, q = what an audio interruption does; path = where the recording goes (null for a stream).
package j7;

public final class c_2 {
    public final String path;
    public final boolean i;
    public final b_2 q;

    public c_2(String path, boolean legacy, b_2 interruption) {
        this.path = path;
        this.i = legacy;
        this.q = interruption;
    }
}
