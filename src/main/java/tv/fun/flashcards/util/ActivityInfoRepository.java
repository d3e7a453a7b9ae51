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
 * display counters. The helper is ChannelInfo's, and its calls run one at a time under ChannelInfo's lock.
 */
public enum ActivityInfoRepository {
    INSTANCE;

    public void load() {
        TaskManager.getInstance().fetchProductList(new SimpleRequest("getActivityInfo", "flashcards"), new Callback<ProductListResponse>() {
            @Override
            public void onSuccess(ProductListResponse response) {
                synchronized (ChannelInfo.INSTANCE) {
                    ChannelInfo.INSTANCE.getDbHelper().saveActivities(response.getProducts());
                }
            }

            @Override
            public void onFailure(int what, String msg) {
                Log.v("ActivityInfoRepository", "load failed:" + what + " " + msg);
            }
        });
    }

    public ProductActivityBean getActivityInfo() {
        synchronized (ChannelInfo.INSTANCE) {
            return ChannelInfo.INSTANCE.getDbHelper().getOneActivity();
        }
    }

    public void saveActivityInfo(ProductActivityBean bean) {
        synchronized (ChannelInfo.INSTANCE) {
            ChannelInfo.INSTANCE.getDbHelper().saveActivity(bean);
        }
    }
}
