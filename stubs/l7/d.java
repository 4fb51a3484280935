// Stand-in for the record plugin's CaptureEvent (R8 name l7.d).
package l7;

public abstract class d {
}
