/*
 * Serializable, cloneable item for a topic entry. It is filled either from JSON by parseTopicBean
 * or locally from a name and imgId.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

public class ItemBean implements Serializable,Cloneable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 7883604603388234162L;
    public String name;
    public String url;
    public String image;
    public String actionTemplate;
    public String cornerTag;
    public String objectId;
    public String title;
    public String audio;

    /**
     * Never read from JSON: only the two-argument constructor sets it, otherwise it is 0.
     */
    public int imgId;

    public ItemBean() {
        super();
    }

    public ItemBean(String name,int imgId) {

        super();
        this.name = name;
        this.imgId = imgId;
    }
    /**
     * Copies eight string keys, and each absent key leaves its field null.
     */
    public static ItemBean parseTopicBean(JSONObject json) {
        ItemBean bean = new ItemBean();
        bean.actionTemplate = json.getString("actionTemplate");
        bean.cornerTag = json.getString("cornerTag");
        bean.image = json.getString("image");
        bean.title = json.getString("title");
        bean.objectId = json.getString("objectId");
        bean.name = json.getString("name");
        bean.url = json.getString("url");
        bean.audio = json.getString("audio");
        return bean;
    }
    @Override
    public ItemBean clone() {
        ItemBean item = null;
        try{
            item = (ItemBean) super.clone();
        }catch(CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return item;
    }

}
