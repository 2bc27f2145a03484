/*
 * Stand-in for the author's utility library me.grea.antoine.utils (not served by any registry):
 * only the members this project calls, written from its callers.
 */
package me.grea.antoine.utils.text;

import java.util.Collection;
import java.util.stream.Collectors;

public class Formater {

    /**
     * The items joined with ", ".
     */
    public static String toString(Collection<?> items) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }
}
