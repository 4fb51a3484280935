// Stand-in for Flutter's DefaultFlutterAssets (R8 name aa.d): c = the FlutterLoader (g8.d).
package aa;

public final class d {
    public final Object c;

    public d(g8.d loader) {
        this.c = loader;
    }
}
