/*
 * Word test question holding a picture URL, the title word and the WordInnerCard options to choose
 * from.
 */
package tv.fun.flashcards.bean;

import java.util.List;

public class WordTestBean extends BaseTestBean {

    private String picUrl;
    private String titleWord;
    /**
     * All three fields are null until their setters run. setWordToSelect keeps the given list
     * itself, so later changes to that list show through.
     */
    private List<WordInnerCard> wordToSelect;

    public WordTestBean(String title, String picUrl, String word, List<WordInnerCard> wordToSelect, int lableId) {
    }


    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitleWord() {
        return titleWord;
    }


    /**
     * Stores the argument in titleWord, which getTitleWord reads back.
     */
    public void setTitleWord(String word) {
        this.titleWord = word;
    }


    public List<WordInnerCard> getWordToSelect() {
        return wordToSelect;
    }

    public void setWordToSelect(List<WordInnerCard> cards) {
        this.wordToSelect = cards;
    }



}
