/*
 * Checked exception with just a message; throwers must declare it.
 */
package tv.fun.appupgrade.core.exception;

public class ReadIoException extends Exception {

    public ReadIoException(String message) {
        super(message);
    }
}
