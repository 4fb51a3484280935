// Stands for okio.Okio (File.source()) under its R8 name; hands on to okio.Okio.source.
package l4;

import java.io.File;
import java.io.FileNotFoundException;
import okio.Okio;
import okio.Source;

public final class b_2 {
    private b_2() {
    }

    public static Source w(File file) throws FileNotFoundException {
        return Okio.source(file);
    }
}
