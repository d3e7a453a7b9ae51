/*
 * Common base for the app's activities. It connects each screen to the network monitor, the
 * application's activity registry and analytics, and supplies an offline overlay, a progress view
 * and a process-exit helper. Promotions use two broadcasts, handled by a receiver registered only
 * between onResume and onPause. An activityinfo broadcast fetches the promotion image, stores the
 * drawable on the application and sends activityshow. Activityshow then opens the dialog with that
 * drawable and clears it; onNetworkStateChanged does nothing here and is meant for subclasses to
 * override.
 */
package tv.fun.flashcards.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.ProductActivityBean;
import tv.fun.flashcards.util.ActivityInfoRepository;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.sdks.PayHisense;

public class BaseActivity0 extends FragmentActivity implements NetworkListener
{
    /**
     * On the home-key action it releases the pay SDK and exits. On a close-system-dialogs action
     * it exits only for the homekey or recentapps reasons, so other reasons such as globalactions
     * are ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver()
    {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("android.intent.action.KEYCODE_HOME"))
            {
                boolean isLongPressed = intent.getBooleanExtra("isLongPressed", false);
                Log.d("flashcardsbase", "receive home key + " + isLongPressed + " finish!!");
                FunPaySDK.getInstance().sdkDestroy();
                // finish comes before killApp because the System.exit inside killApp ends the
                // process, so nothing after it runs.
                finish();
                killApp(context);
            }
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null)
                {
                    Log.e("flashcardsbase", "action:" + action + "," + "reason:" + reason);
                    if (reason.equals(homeKeyReason))
                    {
                        finish();
                        killApp(context);
                    }
                    else if (reason.equals(recentAppsReason))
                    {
                        finish();
                        killApp(context);
                    }
                }
            }
        }
    };

    ViewGroup contentRoot;
    View progressView;
    View offlineView;
    /**
     * Set by showOffline and cleared by hideOffline; subclasses read it to hold back navigation
     * while offline.
     */
    boolean isOffline = false;

    Drawable activityDrawable = null;

    private BroadcastReceiver activityInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("tv.fun.flashcards.activityinfo"))
            {
                // One branch downloads the image file with Glide and decodes it through
                // ActivityDialog2.showImage; the other lets ActivityDialog2 download from the URL
                // itself. Both end by storing the drawable and broadcasting activityshow on the UI
                // thread.
                boolean isMe = PayHisense.isMe();
                if (isMe)
                {
                    ProductActivityBean productActivityBean = ActivityInfoRepository.INSTANCE.getActivityInfo();
                    if (productActivityBean == null)
                    {
                        Log.v("flashcardsbase", "pre showActivityInfo,no activity info, return!!");
                        return;
                    }

                    String url = productActivityBean.getActivityImg();
                    Log.d("flashcardsbase", "pre downloadAndShow url:" + url);

                    SimpleTarget<File> target = new SimpleTarget<File>()
                    {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition)
                        {
                            showFile(resource, transition);
                        }

                        public void showFile(@NonNull File resource, @Nullable Transition<? super File> transition)
                        {
                            Log.d("flashcardsbase", "onResourceReady0..");
                            ActivityDialog2 dlg = new ActivityDialog2();
                            dlg.setListener(new ActivityDialog2.DrawableListener()
                            {
                                @Override
                                public void onDrawableReady(final Drawable drawable)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            FunApplication.getInstance().setIcon(drawable);
                                            broadcastActivityShow();
                                        }
                                    });
                                }
                            });
                            dlg.showImage(resource);
                        }
                    };

                    // Glide loads through the application context, so the download is not tied to
                    // this activity's lifecycle.
                    Glide.with(FunApplication.getInstance()).load(url).downloadOnly(target);

                }
                else
                {
                    ProductActivityBean productActivityBean = ActivityInfoRepository.INSTANCE.getActivityInfo();
                    if (productActivityBean == null)
                    {
                        Log.v("flashcardsbase", "showActivityInfo,no activity info, return!!");
                        return;
                    }
                    ActivityDialog2 dlg = new ActivityDialog2();
                    dlg.setListener(new ActivityDialog2.DrawableListener()
                    {
                        @Override
                        public void onDrawableReady(final Drawable drawable)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    FunApplication.getInstance().setIcon(drawable);
                                    broadcastActivityShow();
                                }
                            });
                        }
                    });

                    dlg.downloadAndShow(productActivityBean.getActivityImg());
                }
            }
            else if (action.equalsIgnoreCase("tv.fun.flashcards.activityshow"))
            {
                // The icon is cleared after use, so an activityshow with no fresh download finds
                // null and showActivityDialog returns early.
                showActivityDialog(FunApplication.getInstance().getIcon());
                FunApplication.getInstance().setIcon(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looked up before subclasses call setContentView; the offline overlay is later added to
        // this frame.
        contentRoot = (ViewGroup) findViewById(android.R.id.content);
        inflateOfflineView();
        inflateProgressView();
        initHomeKeyFilter();
        // The listener and registry entries added here are removed again in onDestroy.
        NetworkMonitor.getInstance().addListener(this);
        FunApplication.getInstance().registerActivity(this);
    }

    @Override
    protected void onResume()
    {
        Log.d("flashcardsbase", "onResume--");
        // Network monitoring starts on every resume and stops on every pause.
        NetworkMonitor.getInstance().register();
        super.onResume();
        MobclickAgent.onResume(this);

        // The promotion receiver follows the same resume and pause pairing, so a paused screen
        // does not open the dialog.
        registerActivityReceiver();
    }

    @Override
    protected void onPause()
    {
        Log.d("flashcardsbase", "onPause--");
        NetworkMonitor.getInstance().unregister();
        super.onPause();
        MobclickAgent.onPause(this);

        unregisterActivityReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        NetworkMonitor.getInstance().removeListener(this);
        FunApplication.getInstance().unregisterActivity(this);
    }

    private void initHomeKeyFilter()
    {
        IntentFilter homeKeyFilter = new IntentFilter();
        homeKeyFilter.addAction("android.intent.action.KEYCODE_HOME");
        homeKeyFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    /**
     * Asks the system to kill this package's background processes, then System.exit(0) ends the
     * current process, so the call never returns to its caller.
     */
    public void killApp(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

    @Override
    public void onNetworkStateChanged(NetworkState networkState)
    {
    }

    private void inflateOfflineView()
    {
        // Inflated against contentRoot to get matching layout params, but not attached;
        // showOffline attaches it.
        offlineView = LayoutInflater.from(this).inflate(R.layout.no_netwrok_layout, contentRoot, false);
    }

    public void showOffline()
    {
        isOffline = true;
        contentRoot.removeView(offlineView);
        // Removing the overlay before adding it keeps it from being added twice, which addView
        // would reject because the view would already have a parent; it ends up as the last,
        // topmost child.
        contentRoot.addView(offlineView);
        Log.d("flashcardsbase", "showProgress");
    }

    public void hideOffline()
    {
        isOffline = false;
        contentRoot.removeView(offlineView);
    }

    private void inflateProgressView()
    {
        // Given centred wrap-content params for a frame layout; nothing in this class attaches it.
        progressView = LayoutInflater.from(this).inflate(R.layout.layout_progress, contentRoot, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressView.setLayoutParams(layoutParams);
    }

    private void registerActivityReceiver()
    {
        IntentFilter activityFilter = new IntentFilter();
        activityFilter.addAction("tv.fun.flashcards.activityinfo");
        activityFilter.addAction("tv.fun.flashcards.activityshow");
        registerReceiver(activityInfoReceiver, activityFilter);
    }

    private void unregisterActivityReceiver()
    {
        unregisterReceiver(activityInfoReceiver);
    }

    public void broadcastActivityShow()
    {
        Intent intent = new Intent("tv.fun.flashcards.activityshow");
        // Sent through the application context; the activityshow branch of the receiver picks it
        // up in whichever screen has the receiver registered at that moment.
        FunApplication.getApplicationInstance().sendBroadcast(intent);
    }

    protected void showActivityDialog(Drawable drawable)
    {
        // Needs both a stored promotion and a downloaded drawable before it shows ActivityDialog.
        ProductActivityBean productActivityBean = ActivityInfoRepository.INSTANCE.getActivityInfo();
        if (productActivityBean == null)
        {
            Log.v("flashcardsbase", "showActivityInfo,no activity info, return!!");
            return;
        }

        if (drawable == null)
        {
            Log.v("flashcardsbase", "showActivityInfo,drawable is null, return!!");
            return;
        }

        Log.v("flashcardsbase", "showActivityInfo");
        ActivityDialog dlg = new ActivityDialog();
        dlg.setActivityBean(productActivityBean);
        dlg.setDrawable(drawable);
        dlg.show(getSupportFragmentManager(), "desc dialog");

        // Update data:
        long displayTimes = productActivityBean.getAlreadyDisplayTimes();
        // Records the display: a count of 3 becomes 4, the last display time becomes the current
        // epoch seconds, and the bean is saved back to the repository.
        displayTimes++;
        productActivityBean.setAlreadyDisplayTimes(displayTimes);
        productActivityBean.setLastDisplayTime(System.currentTimeMillis() / 1000);
        ActivityInfoRepository.INSTANCE.saveActivityInfo(productActivityBean);
    }
}
