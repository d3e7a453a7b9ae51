/*
 * Option card pairing a text label (field lable) and a picture URL with its index from
 * BaseInnerCard.
 */
package tv.fun.flashcards.bean;

public class InnerCard extends BaseInnerCard{
    public String lable;
    public String picUrl;

    public InnerCard(String label,String picUrl,int index){
        super(index);
        this.lable = label;
        this.picUrl = picUrl;
    }

}
