/*
 * Sound test question holding an audio URL and the InnerCard options to pick from, each with a
 * label, a picture and an index.
 */
package tv.fun.flashcards.bean;

import java.util.ArrayList;
import java.util.List;

public class SoundTestBean extends BaseTestBean {

    private String soundUrl;
    /**
     * Starts as an empty list, so getInnerCards returns non-null until setInnerCards stores a
     * different list. The setter keeps that list by reference.
     */
    private List<InnerCard> innerCards = new ArrayList<InnerCard>();

    public SoundTestBean(String title, String soundUrl, List<InnerCard> cards, int lableId) {
    }


    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public List<InnerCard> getInnerCards() {
        return innerCards;
    }

    public void setInnerCards(List<InnerCard> cards) {
        this.innerCards = cards;
    }


}
