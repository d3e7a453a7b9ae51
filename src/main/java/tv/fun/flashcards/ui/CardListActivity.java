/*
 * Shows one flashcard package in a ViewPager, plays each card's pronunciation audio, and lets a
 * remote control move between cards, toggle an auto-play mode with MENU, and open a test. onCreate
 * reads the package id, starts an asynchronous card fetch, wires the views and a main-thread
 * Handler, then either shows a summary dialog or reveals the content at once. The Handler handles
 * three message kinds: 1 slides the menu in, 2 slides it out 30 seconds later, and 3 moves a
 * first-run helper overlay forward as keys are pressed. When audio finishes, audioListener replays
 * the card up to the configured repeat count and, during auto-play, schedules nextPage. The flags
 * autoPlaying, playedCount and menuShown are shared by the key handlers, the audio listener and
 * the timers.
 */
package tv.fun.flashcards.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.adapter.CardAdapter;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.fragment.BaseCardFragment;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.CardListResponse;
import tv.fun.flashcards.transformer.CardTransformer;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.PronunciationPlayer;
import tv.fun.flashcards.util.SharedPrefs;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.FunToast;
import tv.fun.flashcards.widgets.RelativeLayoutExt;
import tv.fun.flashcards.widgets.ViewPagerScroller;

/**
 * Implements CardClickListener so that card fragments can hand their clicks to onCardClick, which
 * replays the current card.
 */
public class CardListActivity extends BaseActivity implements BaseCardFragment.CardClickListener
{
    private final String TAG = "CardListActivity";

    private ViewPager viewPager;
    private CardAdapter adapter;
    private TextView titleView;
    private TextView countView;
    private LinearLayout noDataView;
    private BackgroundSurfaceView backgroundView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private Timer timer;

    /**
     * Read only in initViews, where it is passed to the ViewPagerScroller; changing it afterwards
     * does not affect the scroller already installed.
     */
    private int scrollDuration = 1000; //the time of moving in one flip
    /**
     * Stays null until a fetch succeeds; onNetworkStateChanged checks for null to decide whether
     * to fetch again after reconnecting.
     */
    private CardListResponse packageData = null;
    private String packageId;
    private LinearLayout menuFrame = null;
    /**
     * Guards both menu animations so menu_in or menu_out never plays twice in a row.
     */
    private boolean menuShown = false;
    /**
     * True from startAutoPlay until stopAutoPlay. It is read by audioListener, the timeout
     * TimerTask, the delayed nextPage runnable and the scroll-idle listener.
     */
    private boolean autoPlaying;
    /**
     * Counts playAudio calls since the last reset and is compared with the repeat setting in
     * audioListener.onFinish. It is reset by stopAudio, by stopAutoPlay and after the last repeat.
     */
    private int playedCount = 0;
    /**
     * Cached when audio starts, so stopFragmentPlay restarts the animation of the fragment that
     * began playing.
     */
    private BaseCardFragment currentFragment;

    private View rootView;
    private Button testButton;
    private Handler handler;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    RelativeLayout helperLayout;
    RelativeLayoutExt container;
    private PackageDescDialog packageDescDialog;
    /**
     * Starts at 1 so that the first helper message shows state 1. Each key-down while the helper
     * is active increments it. With maxKeyCount 3, states 2 and 3 follow, and the fourth count
     * ends the helper.
     */
    private int keyCount = 1;
    private int maxKeyCount = 3;
    /**
     * Set when the test button opens the test screen; onResume then refreshes ChannelInfo.
     */
    private boolean testLaunched = false;
    /**
     * The fetch request carries this tag, and onDestroy cancels it with the same tag.
     */
    private final String cardListTag = "getCardList";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When adShown is set, the method returns before any view or handler is created;
        // onNetworkStateChanged checks the same flag for that reason.
        if(adShown)
            return;

        context = this;

        setContentView(R.layout.activity_card_list);

        // Must run before loadCards, because the request is built from packageId.
        readPackageId();

        loadCards();

        initViews();

        // Created before showInitialContent, because that path posts helper and menu messages to
        // this handler.
        initHandler();

        // The container stays in sleep mode until the helper sequence finishes; dispatchKeyEvent
        // switches it off.
        if(!HelperManager.getInstance().isCardListShown())
            container.setSleepMode(true);

        showInitialContent();
    }

    /**
     * Passes the current keyCount as arg1 of message 3, so showHelperState runs through the
     * handler. Once HelperManager marks the helper as done, it does nothing.
     */
    private void sendHelperMessage() {
        if (HelperManager.getInstance().isCardListShown())
            return;

        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = keyCount;
        handler.sendMessage(msg);
    }

    /**
     * Removes the previous overlay view on every call. State 0 hides the overlay and returns focus
     * to the pager. State 2 forces the menu in at once and focuses it. State 3 makes the menu
     * unfocusable again and moves focus to the test button.
     */
    private void showHelperState(int state) {
        helperLayout.removeAllViews();
        switch (state) {
            case 0:
                helperLayout.setVisibility(View.GONE);
                viewPager.requestFocus();
                break;
            case 1:
                viewPager.requestFocus();
                View arrowView = HelperManager.getInstance().createView(4);
                helperLayout.addView(arrowView);
                break;
            case 2:
                showMenuDelayed(0);//显示Menu
                menuFrame.setFocusable(true);
                menuFrame.requestFocus();
                View menuView = HelperManager.getInstance().createView(5);
                helperLayout.addView(menuView);
                break;
            case 3:
                menuFrame.setFocusable(false);
                testButton.requestFocus();
                View startView = HelperManager.getInstance().createView(6);
                helperLayout.addView(startView);
                break;
            default:
                break;

        }

        // Redraws the container so the overlay change shows.
        container.invalidate();
    }

    /**
     * The dialog path is taken only when info and summarySwitch are both non-null and the switch
     * equals "1", ignoring case. loadCards uses the opposite test to decide whether to play the
     * first card, so on the dialog path the first audio waits until startLearning.
     */
    private void showInitialContent() {
        if (ChannelInfo.INSTANCE.getInfo() != null
                && ChannelInfo.INSTANCE.getInfo().summarySwitch != null
                && ChannelInfo.INSTANCE.getInfo().summarySwitch.equalsIgnoreCase("1"))
            showSummaryDialog();
        else {
            rootView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            sendHelperMessage();
            showMenuDelayed(2000);
        }
    }

    /**
     * Removing any pending message 1 first means repeated calls never queue more than one
     * slide-in; the most recent delay wins. initHandler makes the call work whatever the call
     * order.
     */
    private void showMenuDelayed(int delay) {
        initHandler();
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    private void initHandler() {
        if (handler == null) {
            // The no-argument Handler binds to the Looper of the creating thread, which is the
            // main thread when it is created from onCreate.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handleMenuMessage(msg);
                }
            };
        }
    }

    /**
     * Restarts a 30-second countdown to message 2. For example, if the menu slides in at 2 s, it
     * slides out at 32 s unless this is called again.
     */
    public void resetHelperTimer() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 30000);
    }

    private void handleMenuMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Ignores a second slide-in while the menu is already visible; each slide-in also
                // restarts the hide countdown.
                if (menuShown)
                    return;

                AnimationHelper.INSANCE.playAnimation(menuFrame, R.animator.menu_in);
                menuShown = true;
                menuFrame.invalidate();
                resetHelperTimer();
                break;

            case 2:
                // Message 2 may arrive after the MENU key has already hidden the menu directly;
                // this check makes that case a no-op.
                if (!menuShown)
                    return;
                AnimationHelper.INSANCE.playAnimation(menuFrame, R.animator.menu_out);
                menuShown = false;
                break;

            case 3:
                showHelperState(msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the card pager and hides the no-data view; showEmptyView below does the opposite.
     */
    private void showListView() {
        viewPager.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        viewPager.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog's constructor reads ChannelInfo info fields, and only the non-null check in
     * showInitialContent leads here. Cancelling the dialog, for example with back, finishes the
     * activity; its start button calls startLearning instead.
     */
    private void showSummaryDialog() {
        packageDescDialog = new PackageDescDialog(this, R.style.TestResultdialog);
        packageDescDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        packageDescDialog.show();
    }

    /**
     * Moves to the next card and wraps to 0 after the last one. For example, with 5 pages and the
     * current item 4, next is 0, the left arrow is hidden, the jump is not animated, and the
     * neighbours are shrunk. With the current item 3, next is 4 and the right arrow is hidden.
     */
    public void nextPage() {
        int curItem = viewPager.getCurrentItem();

        Log.v(TAG, "nextPage, cur:" + curItem);
        int nextItem = curItem + 1;

        boolean smoothScroll = true;

        if (nextItem >= adapter.getCount())
            nextItem = 0;

        if (nextItem == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            smoothScroll = false;
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        // Checked before the move: being on count minus 2 means the next page is the last, so the
        // right arrow is hidden.
        if (viewPager.getCurrentItem() == adapter.getCount() - 2)
            rightArrow.setVisibility(View.INVISIBLE);
        else
            rightArrow.setVisibility(View.VISIBLE);
        Log.v(TAG, "nextPage-setCurrentItem, cur:" + nextItem);

        // Turning off smooth scrolling on the wrap jumps straight to the first page instead of
        // animating back across every page.
        viewPager.setCurrentItem(nextItem, smoothScroll);

        if (nextItem == 0)
            shrinkNeighborPages();

        // By now setCurrentItem has updated the current item, so the new card is played. This call
        // is how auto-play advances produce audio, which is why the scroll-idle listener skips
        // them.
        playAudio(false);
    }

    /**
     * Increments playedCount before playing; onFinish compares that count with the repeat setting
     * to choose between replaying and moving on.
     */
    private void playAudio(boolean autoplay) {
        playedCount++;

        CardBean2 bean = adapter.getCard(viewPager.getCurrentItem());

        if (bean != null) {
            Log.v(TAG, "audio play start,cardid:" + bean.getId());
            PronunciationPlayer.INSTANCE.playList(bean.getAudios(), autoplay);
        }

        // Records the card as learned on every play, including repeats.
        recordCardLearned(bean);
    }

    /**
     * Caches the adapter's current fragment so that stopFragmentPlay later targets the same one.
     */
    private void startFragmentPlay() {
        currentFragment = adapter.getCurrentFragment();

        if (currentFragment != null)
            currentFragment.startAnimation();
    }

    private void stopFragmentPlay() {
        if (currentFragment != null)
            currentFragment.restartAnimation();
    }

    /**
     * Starts a new thread for each call so that ChannelInfo.recordCard runs off the UI thread;
     * bean is final so the Runnable can capture it.
     */
    private void recordCardLearned(final CardBean2 bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelInfo.INSTANCE.recordCard(bean);
            }
        }).start();
    }

    private void readPackageId() {
        // Also stored in ChannelInfo, from which the test-click and start-learn statistics read it
        // back.
        packageId = getIntent().getStringExtra("packageid");
        ChannelInfo.INSTANCE.setPackageId(packageId);
    }

    /**
     * Cancels any earlier timer, so at most one timeout is pending. After 120000 ms, if auto-play
     * is still on, it calls audioListener.onFinish on the UI thread to move to the next card.
     */
    private void startAudioTimeout() {
        cancelAudioTimeout();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (autoPlaying) {
                    Log.v(TAG, "audio play timeout,player next one!!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioListener.onFinish();
                        }
                    });
                }
            }
        }, 120000);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so it is set to null and
     * startAudioTimeout creates a new one.
     */
    private void cancelAudioTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Added in onResume and removed in onPause, so its callbacks reach this activity only while it
     * is in the foreground.
     */
    PronunciationPlayer.PlaybackListener audioListener = new PronunciationPlayer.PlaybackListener() {
        @Override
        public void onStart() {
            startFragmentPlay();
        }

        @Override
        public void onFinish() {
            Log.v(TAG, "audio play finish");
            // With a repeat setting of 3: the first play sets the count to 1, and each finish
            // replays it (2, then 3). At the third finish, 3 < 3 is false, so the count resets and
            // the auto-play path runs.
            if (playedCount < SharedPrefs.INSTANCE.getRepeatTimes())
                playAudio(true);
            else {
                playedCount = 0;
                stopFragmentPlay();
                if (autoPlaying) {
                    // The delay is the auto-play setting in seconds times 1000. autoPlaying is
                    // checked again when the runnable fires, because the user may have stopped
                    // auto-play in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (autoPlaying)
                                nextPage();
                        }
                    }, SharedPrefs.INSTANCE.getAutoplayTime() * 1000);

                    // Restarted after each card's last finish, so it fires only if 120 s pass
                    // during auto-play without another completed card.
                    startAudioTimeout();
                }
            }
        }
    };

    /**
     * While the helper is active, every key-down and key-up is consumed here. After that, left and
     * right update the arrows and stop playback before the pager receives the key through super.
     * When the test button has focus, both keys pass straight through for focus movement.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!HelperManager.getInstance().isCardListShown()) {
                // Example: the helper opens at state 1. Key-downs raise keyCount to 2 and 3,
                // giving states 2 and 3. At 4, which is more than maxKeyCount, the helper is
                // marked as shown, sleep mode ends and state 0 restores normal focus.
                keyCount++;
                if (keyCount <= maxKeyCount) {
                    sendHelperMessage();
                } else {
                    HelperManager.getInstance().setCardListShown();
                    container.setSleepMode(false);
                    container.invalidate();
                    showHelperState(0);
                }
                return true;
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (testButton.isFocused())
                            return super.dispatchKeyEvent(event);
                        if (rightArrow.getVisibility() != View.VISIBLE)
                            rightArrow.setVisibility(View.VISIBLE);

                        hideLeftArrow();
                        // The highlighted arrow image is set on key-down, and onKeyUp puts the
                        // normal image back.
                        leftArrow.setImageResource(R.drawable.arrow_left_h);
                        // On the first item the pager cannot move left, so playback continues.
                        if (viewPager.getCurrentItem() != 0) {
                            stopFragmentPlay();
                            stopAutoPlay();
                            stopAudio();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (testButton.isFocused())
                            return super.dispatchKeyEvent(event);
                        if (leftArrow.getVisibility() != View.VISIBLE)
                            leftArrow.setVisibility(View.VISIBLE);

                        hideRightArrow();
                        rightArrow.setImageResource(R.drawable.arrow_right_h);
                        stopFragmentPlay();
                        stopAudio();
                        break;
                    default:
                        break;
                }
            }
        }else if(event.getAction() == KeyEvent.ACTION_UP){
            // Consuming key-ups during the helper keeps onKeyUp from acting on back or menu at
            // that time.
            if (!HelperManager.getInstance().isCardListShown())
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called before the pager moves, so being on item 1 means the move lands on item 0.
     */
    public void hideLeftArrow() {
        if (viewPager.getCurrentItem() == 1)
            leftArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Called before the pager moves, so being on count minus 2 means the move lands on the last
     * page.
     */
    public void hideRightArrow() {
        if (viewPager.getCurrentItem() == adapter.getCount() - 2)
            rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Every key falls through to false. Keys other than those listed stop auto-play.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (viewPager.getCurrentItem() != 0)
                    stopAutoPlay();
                leftArrow.setImageResource(R.drawable.arrow_left_n);
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                stopAutoPlay();
                rightArrow.setImageResource(R.drawable.arrow_right_n);
                return false;
            case KeyEvent.KEYCODE_BACK:
                // While auto-play is on, the first back press only stops it; the next one leaves
                // the screen.
                if (autoPlaying)
                    stopAutoPlay();
                else {
                    finish();
                    if(restartOnExit)
                        killApp(FunApplication.getApplicationInstance());
                }
                return false;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
            case KeyEvent.KEYCODE_MENU:
                // MENU toggles auto-play. When stopping, the menu is slid out directly and the
                // later message 2 then does nothing. When starting, the label changes and the menu
                // slides in at once.
                if (autoPlaying) {
                    if (menuShown) {
                        AnimationHelper.INSANCE.playAnimation(menuFrame, R.animator.menu_out);
                        menuShown = false;
                    }
                    stopAutoPlay();
                } else {
                    startAutoPlay();
                    TextView tv = (TextView) menuFrame.findViewById(R.id.menu_text);
                    tv.setText(R.string.str_auto_play_start);
                    showMenuDelayed(0);
                }
                return false;
            default:
                stopAutoPlay();
                break;
        }

        return false;
    }

    /**
     * Calling stopAutoPlay first resets any running session (it does nothing when idle). Then the
     * current card is replayed with autoplay true, so audioListener carries on from there.
     */
    private void startAutoPlay() {
        stopAutoPlay();
        autoPlaying = true;
        stopAudio();
        playAudio(true);
        // The same event code is reported here and in stopAutoPlay.
        StatReporter.report("24");
    }

    private void stopAutoPlay() {
        // Returning early when not auto-playing means the toast, label reset and report happen
        // only on a real stop.
        if (!autoPlaying)
            return;

        autoPlaying = false;
        playedCount = 0;
        cancelAudioTimeout();
        stopAudio();
        stopFragmentPlay();

        FunToast.makeText(getApplicationContext(), getString(R.string.str_auto_play_finish), 1).show();
        TextView tv = (TextView) menuFrame.findViewById(R.id.menu_text);
        tv.setText(R.string.str_auto_play);

        StatReporter.report("24");
    }

    /**
     * Uses the same packageid extra key that readPackageId reads, so the test screen receives the
     * same package.
     */
    private void openTestActivity() {
        Intent intent = new Intent();
        intent.putExtra("packageid", packageId);
        intent.setClass(CardListActivity.this, tv.fun.flashcards.ui.TestCardActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        menuFrame = (LinearLayout) findViewById(R.id.menu_frame);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        int m_gap = (int) (FunApplication.getApplicationInstance().getResources().
                getDimension(R.dimen.negative_230px));

        viewPager.setPageMargin(m_gap);
        // Keeps one page alive on each side, which gives the transformer and shrinkNeighborPages
        // neighbour views to work with.
        viewPager.setOffscreenPageLimit(1);

        // The adapter starts empty; bindPackageData fills it when the fetch succeeds.
        adapter = new CardAdapter(getSupportFragmentManager(), new ArrayList<>());
        viewPager.setAdapter(adapter);

        CardTransformer cTransformer = new CardTransformer();

        cTransformer.setState(1);

        // Passing false keeps the normal drawing order of the pages while CardTransformer is
        // applied.
        viewPager.setPageTransformer(false, cTransformer);

        //监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v(TAG, "onPageScrollStateChanged:" + state);
                // Manual swipes play the new card once scrolling settles. During auto-play
                // nextPage already plays the card, so the idle event is skipped to avoid playing
                // it twice.
                if (state == ViewPager.SCROLL_STATE_IDLE && !autoPlaying) {
                    Log.v(TAG, "onPageScrollStateChanged SCROLL_STATE_IDLE");
                    playAudio(true);
                }
            }
        });

        // Replaces the pager's scroller so each page turn takes scrollDuration.
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.setScrollDuration(scrollDuration);
        scroller.initViewPagerScroll(viewPager);

        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.tv_count);
        testButton = (Button) findViewById(R.id.ll_test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When DeviceUtil2.isFunChannel() is false and the account is the default one, an
                // account prompt is shown and the test is not opened.
                if (!DeviceUtil2.isFunChannel() && LoginHelper.INSTANCE.isDefaultAccountId()) {
                    LoginHelper.INSTANCE.showCreateAccountDialog(context);
                    return;
                }
                testLaunched = true;
                openTestActivity();
                // Result code 1 is set for whichever activity started this one.
                setResult(1);
                StatReporter.reportClickTest(ChannelInfo.INSTANCE.getCategoryId(), ChannelInfo.INSTANCE.getPackageId());
            }
        });

        testButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnimationHelper.INSANCE.zoomViewByFlag(v, hasFocus);
                // Leaving the test button replays the current card and hides the right arrow if
                // the pager is on the last page.
                if (!hasFocus) {
                    playAudio(true);
                    if (viewPager.getCurrentItem() == adapter.getCount() - 1)
                        rightArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        viewPager.setCurrentItem(1);

        noDataView = (LinearLayout) findViewById(R.id.ll_nodata);
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
        leftArrow = (ImageView) findViewById(R.id.arrow_left);
        // Starts hidden because the first card has nothing to its left.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow = (ImageView) findViewById(R.id.arrow_right);
        container = (RelativeLayoutExt) findViewById(R.id.fl_container);
        helperLayout = (RelativeLayout) findViewById(R.id.rl_helper);

    }

    private void loadCards() {
        // The context is set before the fetch is issued.
        TaskManager.getInstance().setContext(this);
        TaskManager.getInstance().fetchCardList(new SimpleRequest(cardListTag, "" + packageId), new Callback<CardListResponse>() {
            @Override
            public void onSuccess(CardListResponse data) {
                packageData = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty card list shows the no-data view and skips binding and audio.
                        if (packageData.getCards().size() == 0)
                            showEmptyView();
                        else {
                            showListView();
                            bindPackageData(packageData);
                            // The summary dialog may already be open; this fills its card count
                            // once data arrives and does nothing when there is no dialog.
                            updateDialogCount(packageData);
                            if(ChannelInfo.INSTANCE.getInfo() == null
                                    || ChannelInfo.INSTANCE.getInfo().summarySwitch == null
                                    || !ChannelInfo.INSTANCE.getInfo().summarySwitch.equalsIgnoreCase("1"))
                                playAudio(false);
                            // Run after binding, so the neighbouring pages start scaled down and
                            // faded.
                            shrinkNeighborPages();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "errCode:" + errCode + " msg:" + msg);
                        showEmptyView();
                    }
                });
            }
        });
    }

    public void updateDialogCount(CardListResponse resp) {
        if (packageDescDialog != null)
            packageDescDialog.setCardCount(resp.getCards().size());
    }

    public void bindPackageData(CardListResponse response) {
        adapter.setCards(response.getCards());
        adapter.notifyDataSetChanged();

        titleView.setText(response.getTitle());
        // Fills the card_count format string with the number of cards.
        String cnt = String.format(getResources().getString(R.string.card_count), Integer.valueOf(response.getCards().size()));
        countView.setText(cnt);
    }

    /**
     * Uses the current item plus one and plus two as indexes into the pager's child views and
     * scales them, and their alpha, to 0.4. Indexes with no child are skipped.
     */
    public void shrinkNeighborPages() {
        View neighbor = viewPager.getChildAt(viewPager.getCurrentItem() + 1);
        if (neighbor != null) {
            neighbor.setScaleX(0.4f);
            neighbor.setScaleY(0.4f);
            neighbor.setAlpha(0.4f);
        }
        View neighbor2 = viewPager.getChildAt(viewPager.getCurrentItem() + 2);
        if (neighbor2 != null) {
            neighbor2.setScaleX(0.4f);
            neighbor2.setScaleY(0.4f);
            neighbor2.setAlpha(0.4f);
        }
    }

    /**
     * Stops any playback and starts the current card again from a zero repeat count.
     */
    @Override
    public void onCardClick(CardBean2 bean) {
        Log.v(TAG, "clicked: " + bean.getName());
        stopFragmentPlay();
        stopAudio();
        playAudio(true);
    }

    /**
     * Resetting playedCount means the next play starts a full new set of repeats.
     */
    public void stopAudio() {
        PronunciationPlayer.INSTANCE.stop();
        playedCount = 0;
    }

    /**
     * Stopping playback and removing the listener keeps audio callbacks from driving the pager
     * while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        stopAutoPlay();
        stopAudio();
        stopFragmentPlay();
        PronunciationPlayer.INSTANCE.removeListener(audioListener);

        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the fetch by its tag, so a late response is not delivered to a destroyed screen.
        TaskManager.getInstance().cancel(cardListTag);
    }

    /**
     * Declared as an inner class so it can call the activity's startLearning. Its constructor
     * reads ChannelInfo info directly, and setCardCount fills in the card count after the fetch.
     */
    class PackageDescDialog extends Dialog {
        TextView cardCountView;
        TextView learnTimeView;
        TextView audienceView;
        Context hostContext;

        public PackageDescDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            hostContext = context;
            setContentView(R.layout.packae_desc_dialog_layout);
            findViewById(R.id.ll_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLearning();
                }
            });

            ((TextView) findViewById(R.id.tv_desc)).setText(ChannelInfo.INSTANCE.getInfo().description);

            bindViews();
        }

        public void setCardCount(int count) {
            cardCountView.setText(count + getResources().getString(R.string.str_zhang));
        }

        private void bindViews() {
            cardCountView = (TextView) findViewById(R.id.tv_card_number);
            learnTimeView = (TextView) findViewById(R.id.tv_learn_number);
            audienceView = (TextView) findViewById(R.id.tv_customer);

            learnTimeView.setText(ChannelInfo.INSTANCE.getInfo().learningTime + getResources().getString(R.string.str_fen));
            audienceView.setText(ChannelInfo.INSTANCE.getInfo().audience);
            ImageView img = (ImageView) findViewById(R.id.icon);

            TVImageloader.getInstance().loadGlideImage(img, ChannelInfo.INSTANCE.getInfo().image);
        }
    }

    /**
     * dismiss, unlike cancel, does not fire the OnCancelListener, so the activity stays open. Then
     * it reveals the content and plays the current card, which the dialog path held back.
     */
    private void startLearning() {
        packageDescDialog.dismiss();
        rootView.setVisibility(View.VISIBLE);
        playAudio(false);
        backgroundView.setVisibility(View.VISIBLE);
        showMenuDelayed(2000);
        sendHelperMessage();
        StatReporter.reportStartLearn(ChannelInfo.INSTANCE.getCategoryId(), ChannelInfo.INSTANCE.getPackageId());
    }

    @Override
    public void onNetworkStateChanged(NetworkListener.NetworkState state)
    {
        // Does nothing when onCreate returned early for adShown.
        if(adShown)
            return;

        switch(state)
        {
            case DISCONNECTED:
                // Losing the connection shows the offline state and stops auto-play.
                showOffline();
                if(autoPlaying)
                {
                    stopAutoPlay();
                }
                break;
            case CONNECTED:
                hideOffline();
                // Fetches again only if no data has been received yet.
                if(packageData == null)
                    loadCards();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PronunciationPlayer.INSTANCE.addListener(audioListener);

        // Refreshes ChannelInfo after returning from a test that was opened from here.
        if(testLaunched)
            ChannelInfo.INSTANCE.refresh();

        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The wake lock is held from onStart to onStop.
        acquireWakeLock();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        releaseWakeLock();
    }

    private void acquireWakeLock()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The lock is created once and acquired again only when not held, so repeated onStart
        // calls do not stack acquisitions.
        if (this.wakeLock == null)
        {
            PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
            wakeLock.acquire();
        }
        else if ((this.wakeLock != null) && (!this.wakeLock.isHeld()))
        {
            this.wakeLock.acquire();
        }
    }

    void releaseWakeLock()
    {
        // Releases only while held, because releasing an unheld reference-counted wake lock
        // throws.
        if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
            this.wakeLock.release();
        }
    }
}
