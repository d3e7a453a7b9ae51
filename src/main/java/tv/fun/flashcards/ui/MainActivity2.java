/*
 * Runs the launcher home screen: a horizontal list of topics fetched from the server, a
 * personal-center button and an animated background. onCreate creates a Handler first, since both
 * the delayed activity-info broadcast and the post-load tab reset go through it, then binds views
 * and listeners, starts the item-list fetch and schedules the broadcast. Selecting a topic plays
 * its audio, clicking one opens CategoryActivity, and Back shows either an exit confirmation or an
 * app-recommend dialog, with initHomeKeyFilter tearing down app-wide state on exit. Network
 * callbacks toggle the offline view and retry the fetch after a reconnect if nothing was loaded;
 * onDestroy cancels the request and releases the background.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;

import java.util.Timer;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.adapter.PageItemAdapter;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.ItemListResponse;
import tv.fun.flashcards.bean.ItemBean;
import tv.fun.flashcards.d.NetworkListener.NetworkState;
import tv.fun.flashcards.util.ActivityInfoRepository;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.PronunciationPlayer;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.ConfirmDialog;
import tv.fun.flashcards.widgets.OnItemSelectedListener;
import tv.fun.flashcards.widgets.TvHListView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MainActivity2 extends BaseActivity0
{

    private String logTag = "MainActivity2";
    private TvHListView tabList;
    private final int defaultIndex = 0;
    private PageItemAdapter adapter;
    private Button personalCenterButton;
    private BackgroundSurfaceView backgroundView;
    /**
     * Set by a failed fetch or a disconnect; a later CONNECTED event uses it to decide whether to
     * fetch again.
     */
    private boolean wasDisconnected = false;
    private boolean dataLoaded = false;
    private Timer timer = null;
    private int counter = 0;
    private Handler handler = null;
    /**
     * Serves both as the request type sent to the server and as the tag used to cancel that
     * request in onDestroy.
     */
    private final String launcherRequestType = "getLauncherV1";
    /**
     * Holds only the recommend dialog, so onResume can reload it and onDestroy can dismiss it; the
     * exit ConfirmDialog is a local and is not tracked here.
     */
    private AppRecommendDialog exitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the handler must exist before the fetch (its success path posts through
        // it) and before inflateProgressView, and initViews must bind tabList and the button
        // before listeners are attached to them.
        super.onCreate(savedInstanceState);
        FunApplication.getInstance().setLaunchMode(2);
        setContentView(R.layout.activity_main2);
        FunApplication.getInstance().loadRecommendList();

        TaskManager.getInstance().setContext(this);
        inflateOfflineView();
        initViews();
        unregisterActivityReceiver();
        registerActivityReceiver();
        FunApplication.getInstance().checkUpgrade();
        inflateProgressView();
    }

    private void inflateOfflineView()
    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // Sent 3 s after creation; broadcasts the activityinfo action so receivers
                    // elsewhere can pick up the activity data loaded alongside it.
                    case 4097:
                        Intent intent = new Intent("tv.fun.flashcards.activityinfo");
                        sendBroadcast(intent);
                        break;
                    // Sent 500 ms after items arrive, moving the list back to its first item once
                    // the new children exist.
                    case 4098:
                        tabList.setCurrentItem(0);
                        break;
                }
            }
        };
    }

    private void inflateProgressView()
    {
        handler.sendEmptyMessageDelayed(4097, 3000L);
        ActivityInfoRepository.INSTANCE.load();
    }

    private void registerActivityReceiver()
    {
        TaskManager.getInstance().fetchItemList(new SimpleRequest(launcherRequestType, ""), new Callback<ItemListResponse>()
        {
            @Override
            public void onSuccess(final ItemListResponse response)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The adapter is filled and the list refreshed on the UI thread; the null
                        // check below covers a response arriving after onDestroy has cleared the
                        // handler.
                        adapter.setItems(response.getItems());
                        tabList.notifyDataSetChanged();
                        dataLoaded = true;
                        if (handler != null)
                        {
                            handler.sendEmptyMessageDelayed(4098, 500L);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode, final String msg)
            {
                // Marks the screen as disconnected so the next CONNECTED event can retry the
                // fetch.
                wasDisconnected = true;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.v(logTag, "errCode:" + errCode + " msg:" + msg);
                    }
                });
            }
        });

        ChannelInfo.INSTANCE.refresh();

    }

    OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(View view, int position, int id)
        {
            // Uses the id passed by the list, not the position, as the adapter index.
            playAudioAt(id);
        }
    };

    public void playAudioAt(int index)
    {
        // Skips items missing from the adapter or lacking an audio path, so selection never fails
        // on incomplete data.
        ItemBean item = adapter.getItem(index);
        if (item == null)
        {
            return;
        }
        String audio = item.audio;
        if (audio == null)
        {
            return;
        }
        PronunciationPlayer.INSTANCE.play(audio, true);
    }

    private void unregisterActivityReceiver()
    {
        tabList.setOnClickListener(new TvHListView.TvOnClickListener()
        {

            @Override
            public void onItemClick(View view)
            {
                int index = tabList.getSeletedTabIndex();
                Log.v(logTag, "item cliecked:" + adapter.getItem(index).name);
                Intent newIntent = new Intent();
                String topicId = adapter.getItem(index).objectId;
                newIntent.putExtra("topicid", topicId);
                newIntent.putExtra("name", adapter.getItem(index).name);

                // The source extra is added only when CategoryActivity is not already running.
                if (!AppUtils.isActivityRunning(CategoryActivity.class))
                {
                    newIntent.putExtra("source", 258);
                }
                newIntent.setClass(getApplication(), CategoryActivity.class);
                MainActivity2.this.startActivity(newIntent);

                StatReporter.reportClickTopic(topicId);
            }

        });

        personalCenterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When DeviceUtil2.isFunChannel() is false and the account is still the default
                // id, the create-account dialog is shown and the personal center is not opened.
                if (!DeviceUtil2.isFunChannel()
                        && LoginHelper.INSTANCE.isDefaultAccountId())
                {
                    LoginHelper.INSTANCE.showCreateAccountDialog(FunApplication.getInstance());
                    return;
                }
                Intent newIntent = new Intent();
                newIntent.setClass(getApplicationContext(), PersonalCenterActivty.class);
                MainActivity2.this.startActivity(newIntent);

                StatReporter.reportPersonCenter();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            Log.v(logTag, "KEYCODE_BACK");
            // With no recommend list, or with the recommended app already installed, a plain exit
            // confirmation is shown; otherwise the app-recommend dialog takes its place.
            if (TextUtils.isEmpty(FunApplication.getInstance().getRecommendList())
                    || FunApplication.getInstance().isRecommendInstalled())
            {
	            ConfirmDialog exitDialog = new ConfirmDialog(this, getString(R.string.str_exit_hint), getString(R.string.str_exit_confirm), getString(R.string.str_exit_cancel));
		          exitDialog.setOnClickListener(new View.OnClickListener()
		          {
		              @Override
		              public void onClick(View v)
		              {
                      }
                 }, new View.OnClickListener()
                 {

                   @Override
                   public void onClick(View v)
                   {
		                     // Only the second listener of the confirmation runs the teardown that
		                     // closes the app; the first does nothing, leaving the screen open.
		                     initHomeKeyFilter();
                   }
                 });
               exitDialog.show();
            }
            else
            {
	            // The upgrade timeout is cancelled before the recommend dialog opens.
	            FunApplication.getInstance().cancelUpgradeTimeout();
                exitDialog = new AppRecommendDialog(this, R.style.TestResultdialog);
            	exitDialog.setOwnerActivity(this);
                exitDialog.show();
            }
            break;
        }
        return false;
    }

    /**
     * Shuts the app down: it clears the recommend list, stops the upgrade timeout and payment SDK,
     * reports the finish, resets the start-reported flag, clears the icon and finishes every
     * activity. Image-loader teardown runs last, and any exception from it is only printed, so it
     * cannot stop the exit.
     */
    public void initHomeKeyFilter()
    {
        FunApplication.getInstance().clearRecommendList();
        FunApplication.getInstance().cancelUpgradeTimeout();
        FunPaySDK.getInstance().sdkDestroy();
        StatReporter.reportFinish();
        LoginHelper.INSTANCE.setStartReported(false);

        FunApplication.getInstance().setIcon((Drawable)null);
        FunApplication.getInstance().finishAllActivities();

        try
        {
            TVImageloader.getInstance().destroy(this);
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // TaskManager holds a single context that other screens such as LearnRecordActivty also
        // set, so this screen reclaims it each time it comes back to the front.
        TaskManager.getInstance().setContext(this);
        if (exitDialog != null)
        {
            exitDialog.reload();
        }

        // Releases whatever background the previous screen held before attaching this screen's
        // view; onPause passes -1 for the same view.
        BackgroundManager.getInstance().releaseBackground(2);
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);

        FunPaySDK.getInstance().onResume(this);
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
        FunPaySDK.getInstance().onPause();
    }

    private void initViews()
    {
        tabList = (TvHListView) findViewById(R.id.viewpager);
        adapter = new PageItemAdapter(this);
        tabList.setAdapter(adapter);
        tabList.setOnItemSelectedListener(itemSelectedListener);
        // Posting delays focus setup until the list has been attached and laid out.
        tabList.post(new Runnable()
        {
            @Override
            public void run()
            {
                tabList.markChildFocus();
                tabList.setFocus(true);
            }
        });

        personalCenterButton = (Button) findViewById(R.id.personal_center);
        personalCenterButton.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                AnimationHelper.INSANCE.zoomViewByFlag(personalCenterButton, hasFocus);
            }
        });

        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    @Override
    public void onNetworkStateChanged(NetworkState state)
    {
        switch (state)
        {
        case CONNECTED:
            hideOffline();
            if (wasDisconnected)
            {
                // A reconnect triggers a new fetch only when the list is still empty;
                // wasDisconnected stays set until that fetch is issued.
                if (adapter != null && adapter.getCount() <= 0)
                {
                    registerActivityReceiver();
                    wasDisconnected = false;
                }
            }

            break;
        case DISCONNECTED:
            wasDisconnected = true;
            showOffline();
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The pending broadcast is dropped, and nulling the handler makes a late fetch success
        // skip its tab reset.
        handler.removeMessages(4097);
        handler = null;
        TaskManager.getInstance().cancel(launcherRequestType);
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
        backgroundView.stopAnimate();
        BackgroundManager.getInstance().release();

        if (exitDialog != null)
        {
            if (exitDialog.isShowing())
            {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        // Clears the shared TaskManager context last, after the launcher request has been
        // cancelled.
        TaskManager.getInstance().setContext(null);
    }
}
