/*
 * A card bean that fastjson fills from one JSON object through parsePackage. getSpannable colours
 * keyword matches in any text it is given and does not read the bean's own fields. clone makes a
 * shallow copy, so the copy and the original share their lists.
 */
package tv.fun.flashcards.bean;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One card of a package (package/getCardList); cardTemplate names the fragment that shows it.
 */
public class CardBean2 implements Cloneable {
    /**
     * Each field maps to the JSON key of the same name through its setter; keys missing from the
     * JSON leave the field null.
     */
    private String id;
    private String name;
    private String title;
    private List<String> descriptions;
    private List<String> keywords;
    private String content;
    private List<String> audios;
    private String bgColor;
    private String bgImage;
    private String image1;
    private String image2;
    private String cardTemplate;

    /**
     * Fills the bean from one element of data.cards by its keys.
     */
    public static CardBean2 parsePackage(JSONObject json) {
        // json must not be null, since the call is made on it directly.
        return json.toJavaObject(CardBean2.class);
    }

    /**
     * The text with every occurrence of each keyword shown in the given colour.
     */
    public CharSequence getSpannable(int color, String text, List<String> keywords) {
        // A null text yields null rather than an empty spannable.
        if (text == null) {
            return null;
        }
        // The spans go on a new SpannableString, so the text passed in is left unchanged.
        SpannableString spannable = new SpannableString(text);
        if (keywords != null) {
            for (String keyword : keywords) {
                // Skipping empty keywords is needed: indexOf("") matches at every position and the
                // start would never advance, so the loop would not end.
                if (keyword == null || keyword.length() == 0) {
                    continue;
                }
                // Each search resumes after the end of the previous match, so matches don't
                // overlap; "aa" in "aaaa" colours 0–2 and 2–4 but not 1–3.
                int start = text.indexOf(keyword);
                while (start >= 0) {
                    // A new span object is needed for each match, because setting the same span
                    // object again moves it instead of adding a second one. EXCLUSIVE_EXCLUSIVE
                    // keeps text inserted at either edge uncoloured.
                    spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = text.indexOf(keyword, start + keyword.length());
                }
            }
        }
        // Returned even when no keyword matched, as plain uncoloured text.
        return spannable;
    }

    @Override
    public CardBean2 clone() {
        try {
            // Object.clone copies the field references, so the clone and the original share the
            // same lists; editing a list through one shows in the other.
            return (CardBean2) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getAudios() {
        return audios;
    }

    public void setAudios(List<String> audios) {
        this.audios = audios;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getCardTemplate() {
        return cardTemplate;
    }

    public void setCardTemplate(String cardTemplate) {
        this.cardTemplate = cardTemplate;
    }
}
