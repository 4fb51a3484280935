/*
 * Builds insertion-ordered maps from KeyValue pairs: mapOf sizes a LinkedHashMap for the pair
 * count, and fillMap puts each pair in array order.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import tuple.KeyValue;

/**
 * Kotlin's mapOf over KeyValue pairs; hands on to kotlin-stdlib's MapsKt.
 */
public final class MapFactory {
    private MapFactory() {
    }

    // Initial capacity for a map that will hold expectedSize entries.
    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static void fillMap(Map map, KeyValue[] pairs) {
        for (KeyValue pair : pairs) {
            // A repeated key keeps its first position but takes the later value: ("a",1), ("b",2),
            // ("a",3) gives {a=3, b=2}.
            map.put(pair.first, pair.second);
        }
    }

    // The map keeps the pairs' order; a later pair with the same key wins.
    public static Map mapOf(KeyValue... pairs) {
        LinkedHashMap map = new LinkedHashMap(capacityFor(pairs.length));
        fillMap(map, pairs);
        return map;
    }
}
