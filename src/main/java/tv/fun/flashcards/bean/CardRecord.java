/*
 * An immutable value for one record, set once in the constructor and exposed only through getters.
 */
package tv.fun.flashcards.bean;

/**
 * One learned card as stored in the cardrecord table: date is yyyy-mm-dd, time is in milliseconds.
 */
public class CardRecord {
    private String accountId;
    private String cardId;
    private String date;
    private String packageId;
    private long time;
    private String topicId;

    /**
     * The parameters run in alphabetical order of their names, and five of them are Strings, so
     * swapping two of those still compiles. No value is checked for null or for its format.
     */
    public CardRecord(String accountId, String cardId, String date, String packageId, long time, String topicId) {
        this.accountId = accountId;
        this.cardId = cardId;
        this.date = date;
        this.packageId = packageId;
        this.time = time;
        this.topicId = topicId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCardId() {
        return cardId;
    }

    public String getDate() {
        return date;
    }

    public String getPackageId() {
        return packageId;
    }

    public long getTime() {
        return time;
    }

    public String getTopicId() {
        return topicId;
    }
}
