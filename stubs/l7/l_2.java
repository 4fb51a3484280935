// Stand-in for the record plugin's PCM engine message (R8 name l7.l_2).
package l7;

public abstract class l_2 {
}
