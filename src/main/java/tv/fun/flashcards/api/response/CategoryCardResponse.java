/*
 * Holds a category's cards and its name together with a code and message. Only the cards and the
 * name can be read, since the code and message have no getters.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;
import java.util.List;

import tv.fun.flashcards.bean.CategoryCardItemBean;

public class CategoryCardResponse implements Serializable {
    private int code;
    private String message;
    private List<CategoryCardItemBean> cards;
    private String categoryName;

    public CategoryCardResponse(int retCode, String retMsg, List<CategoryCardItemBean> cards, String categoryName) {
        code = retCode;
        message = retMsg;
        this.cards = cards;
        this.categoryName = categoryName;
    }

    public List<CategoryCardItemBean> getCards() {
        return cards;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
