/*
 * Declares an empty class with no fields or methods.
 */
package tv.fun.flashcards.widgets;

public class HistoData {
}
