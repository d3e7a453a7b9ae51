/*
 * Polls the payment status of one order on a background HandlerThread until told to stop. start
 * creates the thread and handler if needed and posts pollTask one interval later. Each run of
 * pollTask sends a status query for the order code and then reposts itself. When the listener
 * returns true, the polling flag is cleared, so the next run returns without querying or
 * reposting. stop clears the flag and pending posts and quits the thread; start and stop lock the
 * instance, and so does the repost step in pollTask.
 */
package tv.fun.flashcards.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.bean.PayStatusBean;

/**
 * 
 * 轮询工具类
 *
 */
public class PayPoller {

    public interface PollListener {
        /**
         * Return true to end polling after this status; false keeps the queries going.
         */
        public boolean onStatus(PayStatusBean statusBean);
    }
    
    /**
     * Read by pollTask on the poll thread and written by start, stop and the query callback.
     */
    private boolean polling = false;
    
    private String orderCode;
    private long intervalMillis;
    private PollListener listener;
    
    private HandlerThread pollThread;
    private Handler pollHandler;
    
    private Runnable pollTask = new Runnable() {
                
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            ParamsBuilder params = new ParamsBuilder();
            params.add("orderCode", orderCode);
            // The repost below does not depend on this call's result, so queries keep their fixed
            // interval whether or not a response has arrived.
            TaskManager.getInstance().queryPayStatus(params, new Callback<PayStatusBean>() {
                        
                @Override
                public void onSuccess(PayStatusBean t) {
                    if (listener != null && listener.onStatus(t)) {
                        setPolling(false);
                    }
                }
                        
                @Override
                public void onFailure(int errorCode, String errorMsg) { }
            });
            // Locks the same monitor as stop, so once stop has nulled pollHandler, no new run can
            // be scheduled.
            synchronized (PayPoller.this) {
                if (pollHandler != null) {
                    pollHandler.postDelayed(pollTask, intervalMillis);
                }
            }
        }
    };
    /**
     * 
     * @param intervalSeconds seconds
     */
    public PayPoller(String orderCode, long intervalSeconds, PollListener listener) {
        this.orderCode = orderCode;
        // Example: intervalSeconds 3 gives 3000 ms, and the first query runs 3 seconds after
        // start.
        this.intervalMillis = intervalSeconds * 1000;
        this.listener = listener;
    }
    
    public synchronized void start() {
        setPolling(true);
        // stop nulls both the thread and the handler, so calling start after stop builds a fresh
        // thread and handler.
        if (pollThread == null) {
            pollThread = new HandlerThread("pay_polling_thread");
            pollThread.start();
        }
        if (pollHandler == null) {
            // Binding the handler to the poll thread's looper makes pollTask, and so the query
            // call, run on that thread.
            pollHandler = new Handler(pollThread.getLooper());
        }
        pollHandler.postDelayed(pollTask, intervalMillis);
    }
    
    @SuppressLint("NewApi")
    public synchronized void stop() {
        setPolling(false);
        if (pollHandler != null) {
            // A null token removes every pending post of pollTask.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        if (pollThread != null) {
            // Uses quitSafely above API 18 and plain quit otherwise.
            if (Build.VERSION.SDK_INT > 18) {
                pollThread.getLooper().quitSafely();
                pollThread.quitSafely();
            } else {
                pollThread.getLooper().quit();
                pollThread.quit();
            }
            pollThread = null;
        }
    }
    
    private void setPolling(boolean isPolling) {
        polling = isPolling;
    }
}
