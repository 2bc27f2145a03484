/*
 * Stand-in for the author's utility library me.grea.antoine.utils (not served by any registry):
 * only the members this project calls, written from its callers.
 */
package me.grea.antoine.utils.log;

/**
 * Prints one line a message when its level is on; fatal messages end the program.
 */
public class Log {

    public enum Level {
        VERB, DEBUG, INFO, FATAL
    }

    public static Level LEVEL = Level.INFO;

    public static void v(Object message) {
        print(Level.VERB, message);
    }

    public static void d(Object message) {
        print(Level.DEBUG, message);
    }

    public static void i(Object message) {
        print(Level.INFO, message);
    }

    /**
     * Prints the message and ends the program with status 1.
     */
    public static void f(Object message) {
        print(Level.FATAL, message);
        System.exit(1);
    }

    private static void print(Level level, Object message) {
        if (level.compareTo(LEVEL) >= 0) {
            (level == Level.FATAL ? System.err : System.out).println(message);
        }
    }
}
