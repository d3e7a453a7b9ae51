package tv.fun.flashcards.util;

import android.text.TextUtils;
import android.util.Log;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.response.PersonalCenterResponse;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.bean.CardRecord;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.ui.FunApplication;

/**
 * Run-time state of the app: start time, the topic and package being browsed, the selected grid
 * item, the cached personal centre and the learned-card counts kept in LearningDbHelper.
 * The report getters come in pairs for StatReporter's (spId, pId): the first of a pair is the
 * topic id, the second the package id.
 */
public enum ChannelInfo {
    INSTANCE;

    private Long startTime;
    private int sourceMode;
    private String topicId;
    private String packageId;
    private String savedObjectId;
    private int selectedPosition;
    private CategoryCardItemBean selectedItem;
    private int unlockedPackageId;
    private PersonalCenter personalCenter;
    private int todayCardCount;
    private int weekCardCount;
    private LearningDbHelper dbHelper;

    /** The helper of learning_records.db, shared with ActivityInfoRepository. */
    synchronized LearningDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new LearningDbHelper(FunApplication.getApplicationInstance());
        }
        return dbHelper;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * A new account has other card records, so the counts are read again.
     */
    public void onLogin() {
        refresh();
    }

    /**
     * Reads the learned-card counts again and asks the account's personal-centre data (its stars).
     */
    public void refresh() {
        readCounts();
        TaskManager.getInstance().setContext(FunApplication.getApplicationInstance());
        TaskManager.getInstance().fetchPersonalCenter(null, new Callback<PersonalCenterResponse>() {
            @Override
            public void onSuccess(PersonalCenterResponse response) {
                setPersonalCenter(response.getPersonalCenter());
            }

            @Override
            public void onFailure(int what, String msg) {
                Log.v("ChannelInfo", "personal centre failed:" + what + " " + msg);
            }
        });
    }

    /**
     * Reads today's and the last week's learned-card counts of the current account; the database
     * calls of ChannelInfo run one at a time, as each of them closes the shared helper's database.
     */
    private synchronized void readCounts() {
        todayCardCount = getDbHelper().getTodayLearnedCount();
        weekCardCount = getDbHelper().getRecentLearnedCount();
        Log.v("ChannelInfo", "refresh, today:" + todayCardCount + " week:" + weekCardCount);
    }

    /**
     * Forgets the topic, package and selection of the previous category screen.
     */
    public void clearState() {
        topicId = null;
        packageId = null;
        savedObjectId = null;
        selectedPosition = 0;
        selectedItem = null;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * The topic id as the int that UpPackageActivity reads with getIntExtra; 0 when none is set.
     */
    public int getCurTopicId() {
        return TextUtils.isEmpty(topicId) ? 0 : Integer.parseInt(topicId);
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void saveObjectId(String objectId) {
        this.savedObjectId = objectId;
    }

    /**
     * The grid position of the item last selected, where focus goes back after a reload.
     */
    public int getSavedObjectId() {
        return selectedPosition;
    }

    public void setSelectedItem(CategoryCardItemBean item) {
        this.selectedItem = item;
        if (item != null) {
            packageId = item.objectId;
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public CategoryCardItemBean getCurrentPackage() {
        return selectedItem;
    }

    public CategoryCardItemBean getPackageInfo() {
        return selectedItem;
    }

    public CategoryCardItemBean getInfo() {
        return selectedItem;
    }

    /**
     * Marks the selected package as unlocked and keeps its id for getUnlockedPackageId.
     */
    public void markPackageUnlocked() {
        if (selectedItem != null) {
            selectedItem.lock = "0";
            unlockedPackageId = Integer.parseInt(selectedItem.objectId);
        }
    }

    public int getUnlockedPackageId() {
        return unlockedPackageId;
    }

    public int getUnlockedPackage() {
        return unlockedPackageId;
    }

    public String getCategoryId() {
        return topicId;
    }

    public String getSubjectId() {
        return packageId;
    }

    public String getChannelId() {
        return topicId;
    }

    public String getChannelName() {
        return packageId;
    }

    public String getDeviceId() {
        return packageId;
    }

    public String getReportId() {
        return topicId;
    }

    public String getReportFrom() {
        return packageId;
    }

    public PersonalCenter getPersonalCenter() {
        return personalCenter;
    }

    public void setPersonalCenter(PersonalCenter personalCenter) {
        this.personalCenter = personalCenter;
    }

    /**
     * Stores the card as learned today by the current account, then reads the counts again.
     */
    public synchronized void recordCard(CardBean2 bean) {
        String date = new java.sql.Date(System.currentTimeMillis()).toString();
        String accountId = MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance());
        getDbHelper().saveCardRecord(new CardRecord(accountId, bean.getId(), date, packageId, System.currentTimeMillis(), topicId));
        readCounts();
    }

    public int getTodayCardCount() {
        return todayCardCount;
    }

    public int getWeekCardCount() {
        return weekCardCount;
    }
}
