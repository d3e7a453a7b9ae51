/*
 * Option card holding a word to choose alongside its index, readable through getWord and getIndex.
 */
package tv.fun.flashcards.bean;

public class WordInnerCard extends BaseInnerCard{
    String word;


    public WordInnerCard(String word,int index){
        super(index);
        this.word = word;
    }

    public String getWord() {
        return word;
    }

}
