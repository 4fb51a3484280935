/*
 * Lets Java code call Kotlin's first on a list; an empty list throws instead of giving null.
 */
package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's List.first: the first element, NoSuchElementException when the list is empty. */
public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.first(list);
    }
}
