/*
 * Request parameter carrying a poster id, which PosterTask reads from its param field and sends as
 * the posterId query value.
 */
package tv.fun.flashcards.f.a.a;

/***************************************************************************
 *  功能描述:海报请求
 **************************************************************************/

public class PosterParam extends AuthBase{
    private String posterId;
    
    public PosterParam(String posterId){
        this.posterId = posterId;
    }

    public String getPosterId() {
        return posterId;
    }
}
