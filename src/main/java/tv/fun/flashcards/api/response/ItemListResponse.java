/*
 * Wraps a list of items with a code and message. Only the item list is exposed, and it is whatever
 * the constructor received, including null.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;
import java.util.List;

import tv.fun.flashcards.bean.ItemBean;

public class ItemListResponse implements Serializable {
    private int code;
    private String message;
    private List<ItemBean> items;

    public ItemListResponse(int retCode, String retMsg, List<ItemBean> data) {
        code = retCode;
        message = retMsg;
        items = data;
    }

    public List<ItemBean> getItems() {
        return items;
    }
}
