/*
 * Option card holding a picture URL alongside its index, exposed through getters with no setters.
 */
package tv.fun.flashcards.bean;

public class PictureInnerCard extends BaseInnerCard{
    String picUrl;


    public PictureInnerCard(String picUrl,int index){
        super(index);
        this.picUrl = picUrl;
    }


    public String getPicUrl() {
        return picUrl;
    }



}
