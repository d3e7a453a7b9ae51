/*
 * Holds the process-wide application singleton, set in onCreate and returned by several static
 * getters, together with the threads other code posts work to. These are a main-looper
 * ToastHandler, a HandlerThread work queue, a three-thread JSON pool and a five-thread common
 * pool. Startup work runs in order on the work thread: it fetches the recommend list, initializes
 * the API, payment, config, analytics and login or credential settings depending on the channel,
 * and then starts the upgrade manager. The class also caches the recommend-list JSON and checks it
 * against installed packages. It keeps a list of activities that can all be finished together,
 * runs a 20-second timeout around upgrade checks, and stores a shared icon.
 */
package tv.fun.flashcards.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tv.fun.appupgrade.UpgradeManager;
import tv.fun.appupgrade.common.IUpgradeCallback;
import tv.fun.com.funnet.ApiManager;
import tv.fun.flashcards.ToastHandler;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.response.StringResponse;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.memory.TvAppGlideModule;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;

public class FunApplication extends Application {
    private String logTag = "FunApplication";
    /**
     * Assigned in onCreate, so every static getter returns null before that point.
     */
    private static FunApplication instance;

    private String appName = "flashcards";

    private Thread mainThread;
    private Handler mainHandler;
    private ToastHandler toastHandler;
    private HandlerThread workThread;
    private Handler workHandler;
    private ExecutorService jsonExecutor;
    private ExecutorService commonExecutor;

    private String recommendList = null;

    private Drawable icon = null;

    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * Defaults to 1 and can be overwritten by any screen through setLaunchMode.
     */
    private int launchMode = 1;

    public void setLaunchMode(int mode) {
        launchMode = mode;
    }

    public int getLaunchMode() {
        return launchMode;
    }


    public static FunApplication getInstance() {
        return instance;
    }

    public static FunApplication getApplicationInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context b() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initComponents and initAsync, so posted work that calls getInstance
        // finds it set.
        instance = this;
        mainThread = Thread.currentThread();
        // Created on the main thread, so it is bound to the main looper.
        mainHandler = new Handler();
        initComponents();
        initAsync();
    }

    private void initComponents() {
        DeviceUtil2.checkLowMemory(this);

        String deviceModel = Build.BRAND + "_" + Build.MODEL;
        Log.i(logTag, "device model:" + deviceModel);

        toastHandler = new ToastHandler(Looper.getMainLooper());

        // The null checks stop a second work thread or pool from being created if this method runs
        // again.
        if (workThread == null) {
            workThread = new HandlerThread("Orange Work Thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message what 2000 carries a delayed pool task from postPoolDelayed. The
                    // delay elapses on the work thread, and the task is then handed to the common
                    // pool.
                    if (msg.what == 2000
                            && msg.obj != null
                            && msg.obj instanceof Runnable) {
                        postPool((Runnable) msg.obj);
                    }
                }
            };
        }

        if (jsonExecutor == null) {
            jsonExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "JsonLoaderThread");
                }
            });
        }

        if (commonExecutor == null) {
            commonExecutor = Executors.newFixedThreadPool(5, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "CommonThread");
                }
            });
        }
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private void initAsync() {

        // Called from onCreate on the main thread, so this block is queued on the work thread and
        // its steps run one after another, away from the main thread.
        postWork(new Runnable() {
            @Override
            public void run() {

                FunApplication.getInstance().loadRecommendList();

                // Passes the package name, version name, device id, the image disk cache directory
                // and a size of 30 * 1024 * 1024 bytes (30 MiB).
                ApiManager.getInstance().init(
                        FunApplication.this.getPackageName(),
                        DeviceUtil2.getAppVersionName(FunApplication.this),
                        AppUtils.getDeviceId(),
                        TvAppGlideModule.getDiskCacheDirectory(),
                        30 * 1024 * 1024);
                FunPaySDK.getInstance().init(FunApplication.this);

                //初始化配置信息
                AppConfig.getInstance().init(FunApplication.this,
                        FunApplication.this.getPackageName(),
                        DeviceUtil2.getChannelId() );
                // The loaded flag matches the channel check, the same check that chooses between
                // the two login paths below.
                AppConfig.getInstance().setLoaded( DeviceUtil2.isFunChannel() );

                if ( DeviceUtil2.isFunChannel() ) {
                    StatReporter.reportStart();
                    ChannelInfo.INSTANCE.setStartTime(System.currentTimeMillis());
                }

                initUmeng(false);

                if (!DeviceUtil2.isFunChannel()) {
                    LoginHelper.INSTANCE.initFunSdk();
                } else {
                    //设置账号
                    AppConfig.getInstance().setCredentials(
                            MacAccount.INSTANCE.getAccountId(FunApplication.this),
                            MacAccount.INSTANCE.getAccountToken(FunApplication.this) );
                }

                AppConfig.getInstance().setPortalUrl("http://api.example");
                AppConfig.getInstance().setWebUrl("http://api.example");

                //检测升级初始化
                try {
                    UpgradeManager.getInstance().init(new UpgradeManager.UpgradeConfigBuilder(FunApplication.getInstance())
                            .setAppName(appName).setUpgradeType(1).setChannel(DeviceUtil2.getChannelId())
                            .setUpgradeUrl("http://ota.example/ottauth-service/app/outgoing/update/index").build());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                UpgradeManager.getInstance().start();
            }
        });

    }

    /**
     * The guard checks only the cached value, so calls made before the first response arrives each
     * send their own request. The list stays null until a request succeeds.
     */
    public void loadRecommendList() {

        if (recommendList != null) {
            return;
        }

        TaskManager.getInstance().setContext(this);
        TaskManager.getInstance().fetchStringResponse(null, new Callback<StringResponse>() {

            @Override
            public void onSuccess(final StringResponse response) {
                recommendList = new String(response.getData());
            }

            @Override
            public void onFailure(final int code, final String message) {
                Log.v(logTag, "get recommandlist failed. errorcode:" + code + " msg:" + message);

            }
        });
    }

    public String getRecommendList() {
        return recommendList;
    }

    public void clearRecommendList() {
        Log.v(logTag, "cleanRecommandList");
        recommendList = null;
    }

    /**
     * A null list counts as installed and returns true, and an empty array also gives true.
     * Otherwise the method returns true only if the package named by every "pkgName" is installed,
     * and returns false at the first one that is missing. If parsing or reading throws, the method
     * returns the result of the last package checked, or false if none was checked.
     */
    public boolean isRecommendInstalled() {
        if (recommendList == null)
            return true;

        boolean result = false;
        try {
            JSONArray obj = JSONArray.parseArray(this.getRecommendList());

            for (int cur = 0; cur < obj.size(); cur++) {
                JSONObject item = (JSONObject) obj.get(cur);
                String pkgName = item.getString("pkgName");
                result = DeviceUtil2.isAppInstalled(getApplicationInstance(), pkgName);
                if (!result) {
                    return false;
                }
            }

            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    //升级组件
    public void checkUpgrade() {
        //设置升级总超时20秒
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                UpgradeManager.getInstance().finishUpgrade(false, null, null);
            }
        };
        postWorkDelayed(timeoutRunnable, 20000);
        UpgradeManager.getInstance().check(upgradeCallback);
    }

    private void initUmeng(boolean debug) {
        UMConfigure.init(this, null, null, 2, null);
        // The debug flag only switches UMConfigure logging, and initAsync always passes false.
        if (debug) {
            UMConfigure.setLogEnabled(true);
        } else {
            UMConfigure.setLogEnabled(false);
        }
    }

    private Runnable timeoutRunnable;
    public void cancelUpgradeTimeout() {
        if (timeoutRunnable != null) {
            workHandler.removeCallbacks(timeoutRunnable);
        }
    }

    IUpgradeCallback upgradeCallback = new IUpgradeCallback() {
        @Override
        public void reportSingleClick(String pos) {
            StatReporter.report(pos);
        }
    };


    public void postMain(Runnable r) {
        postMainWithWhat(0, r, 0);
    }

    /**
     * Does nothing if r is null or the ToastHandler does not exist yet. A positive ms delays
     * delivery. A positive what wraps r in a Message so ToastHandler can act on the code, while 0
     * or less posts r directly. For example, postMain uses what 0 and ms 0 and ends in
     * toastHandler.post(r).
     */
    public void postMainWithWhat(int what, Runnable r, long ms) {
        if (r != null && toastHandler != null) {
            if (ms > 0) {
                if (what > 0) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = r;
                    toastHandler.sendMessageDelayed(msg, ms);
                } else {
                    toastHandler.postDelayed(r, ms);
                }
            } else {
                if (what > 0) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = r;
                    toastHandler.sendMessage(msg);
                } else {
                    toastHandler.post(r);
                }
            }
        }
    }

    public void postWork(Runnable r) {
        postWorkDelayed(r, 0);
    }

    /**
     * With no delay, r runs inline at once when the caller is already on the work thread, and is
     * queued otherwise. A negative ms counts as no delay. Tasks posted before initComponents, or a
     * null r, are dropped.
     */
    public void postWorkDelayed(Runnable r, long ms) {
        if (r != null && workThread != null) {
            if (ms > 0) {
                workHandler.postDelayed(r, ms);
            } else {
                if (workThread.getThreadId() == android.os.Process.myTid()) {
                    r.run();
                } else {
                    workHandler.post(r);
                }
            }
        }
    }

    public void postPool(Runnable r) {
        postPoolDelayed(r, 0);
    }

    /**
     * An immediate task goes straight to the common pool. A delayed task waits on the work thread
     * as message 2000 and is then forwarded to the pool, and it is dropped silently if workHandler
     * is null.
     */
    public void postPoolDelayed(Runnable r, long ms) {
        if (r != null && commonExecutor != null) {
            if (ms > 0) {
                if (workHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 2000;
                    msg.obj = r;
                    workHandler.sendMessageDelayed(msg, ms);
                }
            } else {
                commonExecutor.execute(r);
            }
        }
    }

    /**
     * Outside the channel that isDunChannel recognizes, LoginHelper.reportStartOnce is called on
     * every registration, and any once-only limit is left to LoginHelper.
     */
    public void registerActivity(Activity a){

        if ( !DeviceUtil2.isFunChannel() ) {
            LoginHelper.INSTANCE.reportStartOnce();
        }
        activities.add(a);
    }

    public void unregisterActivity(Activity a){
        activities.remove(a);
    }

    public void finishAllActivities(){
        for(Activity a : activities){
            if(a != null) a.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files are
        // loadable when startup code needs them.
        MultiDex.install(this);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
