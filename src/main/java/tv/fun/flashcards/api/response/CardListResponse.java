/*
 * Holds a card list result: a code and message from the response, the cards, and a title and
 * description set afterwards through setters.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;
import java.util.List;

import tv.fun.flashcards.bean.CardBean2;

public class CardListResponse implements Serializable {
    private int code;
    private String message;
    private List<CardBean2> cards;

    /**
     * The constructor does not set these. Title and description stay null until their setters run,
     * and description has no getter here.
     */
    private String title;
    private String description;

    public CardListResponse(int retCode, String retMsg, List<CardBean2> cards) {
        code = retCode;
        message = retMsg;
        this.cards = cards;
    }

    public List<CardBean2> getCards() {
        return cards;
    }

    public void setCards(List<CardBean2> value) {
        this.cards = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
