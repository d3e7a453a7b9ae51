/*
 * Base for the option cards, keeping a position index that the constructor sets once and getIndex
 * reads.
 */
package tv.fun.flashcards.bean;

public class BaseInnerCard {

    private int index;

    public BaseInnerCard(int index){
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
