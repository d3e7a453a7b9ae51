/*
 * Picture test question whose answer options are PictureInnerCard entries, each a picture URL with
 * its index.
 */
package tv.fun.flashcards.bean;

import java.util.List;

public class PictureTestBean extends BaseTestBean {

    /**
     * Null until setPictures assigns it; the setter keeps the given list itself.
     */
    private List<PictureInnerCard> pictures;

    public PictureTestBean(String title, int lableId, List<PictureInnerCard> pictures) {
    }


    public List<PictureInnerCard> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureInnerCard> pictures) {
        this.pictures = pictures;
    }




}
