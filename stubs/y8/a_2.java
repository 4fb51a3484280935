// Stands for kotlin.collections.AbstractCollection under its R8 name; extends it.
package y8;

public abstract class a_2<E> extends kotlin.collections.AbstractCollection<E> {
}
