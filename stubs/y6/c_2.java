// Stand-in for the messaging plugin's file and network files (fluwx WeChatFileFile and
// WeChatNetworkFile, not served; one R8 name): c = the File, or the URL as a String.
package y6;

public final class c_2 {
    public final Object c;

    public c_2(Object c) {
        this.c = c;
    }
}
