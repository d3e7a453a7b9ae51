/*
 * Kinds of element a BitmapHolder's type field can hold.
 */
package tv.fun.flashcards.widgets;

public enum ElementType {
    TYPE_NOMAL,
    TYPE_FISH1,
    TYPE_FISH2,
    TYPE_BUBBLE,
    TYPE_TEXTBUBBLE
}
