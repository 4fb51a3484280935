// Stand-in for the record plugin's CaptureEngine (R8 name l7.a_2): b() pauses (true when it was
// capturing), c() is the current amplitude in dBFS from the source, resume(), and stop(delete, done)
// hands done the recording's path (null when deleted or none).
package l7;

public abstract class a_2 {
    public abstract boolean b();

    public abstract double c();

    public abstract boolean resume();

    public abstract void stop(boolean delete, g9.l_2 done);

    /** dBFS of a 16-bit peak; silence is -160. */
    static double dbfs(int peak) {
        return peak <= 0 ? -160.0d : 20.0d * Math.log10(peak / 32767.0d);
    }
}
