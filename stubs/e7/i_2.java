// Stand-in for the record plugin's audio environment event (R8 name e7.i_2).
package e7;

public abstract class i_2 {
}
