/*
 * Holds a list of product activity beans with a code and message, and exposes only the list.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;
import java.util.List;

import tv.fun.flashcards.bean.ProductActivityBean;

public class ProductListResponse implements Serializable {
    private int code;
    private String message;
    private List<ProductActivityBean> products;

    public ProductListResponse(int retCode, String retMsg, List<ProductActivityBean> data) {
        code = retCode;
        message = retMsg;
        products = data;
    }

    public List<ProductActivityBean> getProducts() {
        return products;
    }

    /**
     * Renders the code, message and list on one line for logging, with the list printed through
     * its own toString.
     */
    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + code + ", retMsg=" + message + ", data=" + products + "]";
    }
}
