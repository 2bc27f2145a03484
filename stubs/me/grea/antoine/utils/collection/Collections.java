/*
 * Stand-in for the author's utility library me.grea.antoine.utils (not served by any registry):
 * only the members this project calls, written from its callers.
 */
package me.grea.antoine.utils.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Collections {

    /**
     * The items in order.
     */
    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * One map holding every entry of the maps; a later map wins on a shared key.
     */
    @SafeVarargs
    public static <K, V> Map<K, V> concat(Map<K, V>... maps) {
        Map<K, V> result = new HashMap<>();
        for (Map<K, V> map : maps) {
            result.putAll(map);
        }
        return result;
    }
}
