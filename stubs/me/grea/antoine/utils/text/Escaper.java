/*
 * Stand-in for the author's utility library me.grea.antoine.utils (not served by any registry):
 * only the members this project calls, written from its callers.
 */
package me.grea.antoine.utils.text;

public class Escaper {

    /**
     * Undoes Java backslash escapes: \" \' \\ \n \t. Any other escaped character stands for
     * itself.
     */
    public static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = (c == 'n') ? '\n' : (c == 't') ? '\t' : c;
            }
            result.append(c);
        }
        return result.toString();
    }
}
