// Stand-in for the record plugin's interruption action (R8 name e7.j_2), in its ordinal order.
package e7;

public enum j_2 {
    Pause, Resume
}
