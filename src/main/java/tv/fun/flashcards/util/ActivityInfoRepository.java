package tv.fun.flashcards.util;

import android.util.Log;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.ProductListResponse;
import tv.fun.flashcards.bean.ProductActivityBean;
import tv.fun.flashcards.ui.FunApplication;

/**
 * Promotional activities: load() fetches them (activity/info) into the productactivitybean table
 * of LearningDbHelper, getActivityInfo() picks the one to show now, saveActivityInfo() stores its
 * display counters.
 */
public enum ActivityInfoRepository {
    INSTANCE;

    private LearningDbHelper dbHelper;

    private synchronized LearningDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new LearningDbHelper(FunApplication.getApplicationInstance());
        }
        return dbHelper;
    }

    public void load() {
        TaskManager.getInstance().setContext(FunApplication.getApplicationInstance());
        TaskManager.getInstance().fetchProductList(new SimpleRequest("getActivityInfo", "flashcards"), new Callback<ProductListResponse>() {
            @Override
            public void onSuccess(ProductListResponse response) {
                getDbHelper().saveActivities(response.getProducts());
            }

            @Override
            public void onFailure(int what, String msg) {
                Log.v("ActivityInfoRepository", "load failed:" + what + " " + msg);
            }
        });
    }

    public ProductActivityBean getActivityInfo() {
        return getDbHelper().getOneActivity();
    }

    public void saveActivityInfo(ProductActivityBean bean) {
        getDbHelper().saveActivity(bean);
    }
}
