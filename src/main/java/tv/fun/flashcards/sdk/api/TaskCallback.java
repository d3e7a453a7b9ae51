/*
 * Callback for a task result, giving typed data on success or an error code and message on
 * failure.
 */
package tv.fun.flashcards.sdk.api;

public interface TaskCallback<T> {
    public void onSuccess(T data);
    public void onError(int code, String msg);
}
