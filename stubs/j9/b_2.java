// Stands for kotlin.collections.IntIterator under its R8 name; extends it.
package j9;

public abstract class b_2 extends kotlin.collections.IntIterator {
}
