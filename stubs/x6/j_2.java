// Stand-in for Fluwx's share handler (R8 name x6.j_2): a = the Flutter assets, b = the context.
package x6;

import android.content.Context;

public final class j_2 {
    public final aa.d a;
    public final Context b;

    public j_2(aa.d assets, Context context) {
        this.a = assets;
        this.b = context;
    }
}
