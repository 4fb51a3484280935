// Stands for kotlin.NoWhenBranchMatchedException under its R8 name; extends it.
package a3;

import kotlin.NoWhenBranchMatchedException;

public class c_2 extends NoWhenBranchMatchedException {
    public c_2() {
    }
}
