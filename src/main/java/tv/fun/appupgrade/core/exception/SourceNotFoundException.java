/*
 * Checked exception holding only a message, to be caught or declared.
 */
package tv.fun.appupgrade.core.exception;

public class SourceNotFoundException extends Exception {

    public SourceNotFoundException(String message) {
        super(message);
    }
}
