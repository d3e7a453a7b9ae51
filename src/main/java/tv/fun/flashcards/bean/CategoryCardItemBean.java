/*
 * Describes one entry of a category list, whose type field marks it as a title, a card or a
 * product using the three constants. Local entries come from the constructors. parsePackage builds
 * entries from server JSON and then fingerprints every field with an MD5 hash, so two entries can
 * be compared through getMd5Str. clone gives a field-by-field copy that includes the stored hash.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.util.Md5Util;

public class CategoryCardItemBean implements Cloneable  {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_PRODUCT = 3;

    public CategoryCardItemBean(String name,int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The score argument lands in starCount, not score, and iconkey lands in iconid. md5Str stays
     * null because only parsePackage computes it.
     */
    public CategoryCardItemBean(String name,int iconkey,String description,String score,int type) {
        this.iconid = iconkey;
        this.name = name;
        this.description = description;
        this.starCount = score;
        this.type = type;
    }

    public String actionTemplate;
    public String audience;
    public String cardNum;
    public String cornerTag;
    public String description;
    public String image;
    public String learningTime;
    public String lock;
    public String name;
    public String objectId;
    public String payType;
    public String price;
    public String score;
    public String starCount;
    public String summarySwitch;
    public String title;
    public String url;
    public String virtualCurrencies;
    public int iconid;
    public int type;//区分数据是标题还是卡片 1:标题  2：卡片   3:商品 参考上面

    public String md5Str;


    /**
     * name is always read and is null if absent. Every other key is copied only when present, so
     * missing keys leave their field null. iconid stays 0 because no key feeds it.
     */
    public static CategoryCardItemBean parsePackage(JSONObject json,int type){
        String name = json.getString("name");
        CategoryCardItemBean bean = new CategoryCardItemBean(name,type);
        if(json.containsKey("actionTemplate")){
            bean.actionTemplate = json.getString("actionTemplate");
        }
        if(json.containsKey("audience")){
            bean.audience = json.getString("audience");
        }
        if(json.containsKey("cardNum")){
            bean.cardNum = json.getString("cardNum");
        }
        if(json.containsKey("cornerTag")){
            bean.cornerTag = json.getString("cornerTag");
        }
        if(json.containsKey("description")){
            bean.description = json.getString("description");
        }
        if(json.containsKey("image")){
            bean.image = json.getString("image");
        }
        if(json.containsKey("learningTime")){
            bean.learningTime = json.getString("learningTime");
        }
        if(json.containsKey("lock")){
            bean.lock = json.getString("lock");
        }
        if(json.containsKey("objectId")){
            bean.objectId = json.getString("objectId");
        }
        if(json.containsKey("payType")){
            bean.payType = json.getString("payType");
        }
        if(json.containsKey("price")){
            bean.price = json.getString("price");
        }
        if(json.containsKey("score")){
            bean.score = json.getString("score");
        }
        // A key holding JSON null leaves starCount unchanged.
        if(json.containsKey("starCount")){
            String  starCount = json.getString("starCount");
            if(starCount!=null){
                bean.starCount = starCount;
            }
        }
        if(json.containsKey("summarySwitch")){
            bean.summarySwitch = json.getString("summarySwitch");
        }
        if(json.containsKey("title")){
            bean.title = json.getString("title");
        }
        if(json.containsKey("url")){
            bean.url = json.getString("url");
        }
        if(json.containsKey("virtualCurrencies")){
            bean.virtualCurrencies = json.getString("virtualCurrencies");
        }
        // Must run last, after all fields are set, or the hash would miss later values.
        bean.generateMD5();
        return bean;
    }

    /**
     * Concatenates every field in a fixed order into one string and hashes it. Int fields add
     * their decimal digits and null fields add the text "null". For example, two entries that
     * differ only in price give different input strings and so different hashes. A new field only
     * counts in comparisons once it is appended here.
     */
    private void generateMD5(){
        String md5 = null;
        md5 += iconid;
        md5 += type;
        md5 += actionTemplate;
        md5 += audience;
        md5 += cardNum;
        md5 += cornerTag;
        md5 += description;
        md5 += image;
        md5 += learningTime;
        md5 += lock;
        md5 += name;
        md5 += objectId;
        md5 += payType;
        md5 += price;
        md5 += score;
        md5 += starCount;
        md5 += summarySwitch;
        md5 += title;
        md5 += url;
        md5 += virtualCurrencies;
        md5Str = Md5Util.md5(md5);
    }

    public String getMd5Str(){
        return md5Str;
    }

    @Override
    public CategoryCardItemBean clone() {
        CategoryCardItemBean stu = null;
        //这里用到的是Object类的clone方法，所以要捕获一下
        try{
            stu = (CategoryCardItemBean) super.clone();
        }catch(CloneNotSupportedException e){
            System.out.println(e.toString());
        }
        return stu;
    }

}
