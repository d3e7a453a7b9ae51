/*
 * Reports either a result value or a failure code with a message.
 */
package tv.fun.flashcards.api;

public interface Callback<T> {
    void onSuccess(T t);

    void onFailure(int what, String msg);
}
