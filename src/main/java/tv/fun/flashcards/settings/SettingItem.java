/*
 * Plain data holder for one settings row: position, title, summary, hint and an integer type.
 * Position, hint and type are fixed at construction, while title and summary have setters; the
 * no-argument constructor leaves the strings null and both ints 0.
 */
package tv.fun.flashcards.settings;

public class SettingItem {

    private int position;
    private String title;
    private String summary;
    private String hint;
    private int type;

    public SettingItem() {
    }

    public SettingItem(int position, String title, String summary, String hint, int type) {
        this.position = position;
        this.title = title;
        this.summary = summary;
        this.hint = hint;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHint() {
        return hint;
    }

    public int getType() {
        return type;
    }
}
