/*
 * Callback interfaces for focus leaving a view, focus entering a view, and reaching a boundary,
 * each given a direction.
 */
package tv.fun.flashcards.widgets;

public interface TvFocusListener {
    public static interface OnFocusLostListener {
        void onFocusLost(int direction);
    }

    public static interface OnFocusGainListener {
        void onFocusGain(int direction);
    }

    public static interface OnTriggerBoundaryListener {
        boolean onTriggerBoundary(int direction);
    }
}
