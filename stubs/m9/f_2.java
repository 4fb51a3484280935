// Stands for kotlin.text.MatchGroupCollection under its R8 name (c = get); extends it, and c hands on to get(int).
package m9;

import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;

public interface f_2 extends MatchGroupCollection {
    default MatchGroup c(int index) {
        return get(index);
    }
}
