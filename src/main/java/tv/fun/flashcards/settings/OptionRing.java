/*
 * A wrap-around cursor over a fixed array of option strings. nextIndex and previousIndex only look
 * at the neighbouring position, while nextValue and previousValue move the index and return the
 * new value, wrapping from last to first and back. An initial index past the end falls back to 0.
 */
package tv.fun.flashcards.settings;

public class OptionRing {

    private String[] options;
    private int index;

    public OptionRing(String[] options, int initialIndex) {
        this.options = options;
        if (this.options == null || this.options.length <= initialIndex) {
            index = 0;
        } else {
            this.index = initialIndex;
        }
    }

    public int nextIndex() {
        // Looks ahead without moving: with 3 options at index 2 it returns 0.
        if (options != null && options.length > index + 1) {
            return index + 1;
        } else {
            return 0;
        }
    }

    public int previousIndex() {
        if (index - 1 >= 0) {
            return index - 1;
        } else if (options != null && options.length > 0) {
            return options.length - 1;
        } else {
            return 0;
        }
    }

    public String getCurrent() {
        if (options != null && options.length > index) {
            return options[index];
        }
        return null;
    }

    public String nextValue() {
        String next = null;
        if (options != null) {
            index = (index + 1 >= options.length) ? 0 : index + 1;
            next = options[index];
        }
        return next;
    }

    public String previousValue() {
        String previous = null;
        if (options != null && options.length > 0) {
            // From index 0 with 3 options, index is set to 3 and then decremented to 2, the last
            // option; from any other index it simply decrements.
            index = (index - 1 >= 0) ? index : options.length;
            index--;
            previous = options[index];
        }
        return previous;
    }

}
