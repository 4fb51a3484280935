// Stand-in for the record plugin's RecordState (R8 name j7.d), in its ordinal order.
package j7;

public enum d {
    PAUSE, RECORD, STOP
}
