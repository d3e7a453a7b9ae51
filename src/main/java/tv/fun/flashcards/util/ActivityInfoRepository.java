package tv.fun.flashcards.util;

import android.util.Log;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.ProductListResponse;
import tv.fun.flashcards.bean.ProductActivityBean;

/**
 * Promotional activities: load() fetches them (activity/info) into the productactivitybean table
 * of LearningDbHelper, getActivityInfo() picks the one to show now, saveActivityInfo() stores its
 * display counters.
 */
public enum ActivityInfoRepository {
    INSTANCE;

    public void load() {
        TaskManager.getInstance().fetchProductList(new SimpleRequest("getActivityInfo", "flashcards"), new Callback<ProductListResponse>() {
            @Override
            public void onSuccess(ProductListResponse response) {
                ChannelInfo.INSTANCE.getDbHelper().saveActivities(response.getProducts());
            }

            @Override
            public void onFailure(int what, String msg) {
                Log.v("ActivityInfoRepository", "load failed:" + what + " " + msg);
            }
        });
    }

    public ProductActivityBean getActivityInfo() {
        return ChannelInfo.INSTANCE.getDbHelper().getOneActivity();
    }

    public void saveActivityInfo(ProductActivityBean bean) {
        ChannelInfo.INSTANCE.getDbHelper().saveActivity(bean);
    }
}
