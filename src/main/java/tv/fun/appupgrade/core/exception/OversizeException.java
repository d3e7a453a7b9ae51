/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package tv.fun.appupgrade.core.exception;

public class OversizeException extends Exception {

    public OversizeException(String message) {
        super(message);
    }
}
