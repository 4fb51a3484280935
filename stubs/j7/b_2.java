// Stand-in for the record plugin's AudioInterruptionMode (R8 name j7.b_2).
package j7;

public enum b_2 {
    NONE, PAUSE, PAUSE_RESUME
}
