/*
 * Throws an IllegalArgumentException whose message is the text followed by the value; the method
 * never returns.
 */
package unnamed;

public final class Errors {

    public static void illegalArgument(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
