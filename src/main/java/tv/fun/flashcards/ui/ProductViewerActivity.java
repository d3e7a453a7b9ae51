/*
 * Shows a full-screen carousel of images whose URLs arrive as one "|"-separated extra. It advances
 * every 5 seconds from onStart until onStop. A left or right key press pauses the auto-advance and
 * schedules a one-shot timer that restarts it 10 seconds later. Manual paging and auto-advance
 * both wrap around: past the last image goes to the first and back from the first goes to the
 * last. Both timers are cancelled in onStop.
 */
package tv.fun.flashcards.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import tv.fun.flashcards.R;
import tv.fun.flashcards.adapter.ProductViewerAdapter;
import tv.fun.flashcards.viewpagerindicator.CirclePageIndicator;
import tv.fun.flashcards.widgets.ViewPagerScroller;

public class ProductViewerActivity extends BaseActivity {

    ViewPager pager;
    CirclePageIndicator indicator;
    ProductViewerAdapter adapter;
    private String[] imageUrls;

    /**
     * Non-null only while auto-advance is running. It is cleared by inflateProgressView.
     */
    private Timer autoScrollTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adShown) {
            return;
        }
        Log.v("ProductViewerActivity", "onCreate");
        setContentView(R.layout.activity_productviewer);
        readImageUrls();//读取传进来的图片
        initViews();//初始化
    }

    /**
     * 开启自动滚动
     */
    private void inflateOfflineView() {
        autoScrollTimer = new Timer();
        // First tick after 5000 ms, then every 5000 ms. Ticks run on the timer thread, so
        // scrollToNext posts to the UI thread.
        autoScrollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                scrollToNext();//定时自动滚动
            }
        }, 5000L, 5000L);
    }

    /**
     * 关闭自动滚动
     */
    private void inflateProgressView() {
        // A null check keeps repeated calls from key presses and onStop harmless.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * The pending one-shot timer that restarts auto-advance after a key press.
     */
    private Timer resetTimer;

    private void registerActivityReceiver() {
        // Cancels any earlier pending restart, so only the most recent key press counts.
        unregisterActivityReceiver();
        final Timer timer = new Timer();
        resetTimer = timer;
        resetTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A runnable already queued before a later key press or onStop replaced or
                        // cleared resetTimer sees a different value here and does nothing.
                        if (resetTimer == timer) {
                            inflateOfflineView();
                        }
                    }
                });
            }
        }, 10000);
    }

    private void unregisterActivityReceiver() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    /**
     * 切换到下一张图片，循环切换
     */
    private void scrollToNext() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Wraps by modulo. With 4 images and item 3 showing, the next item is (3+1)%4 = 0.
                int currentItem = (pager.getCurrentItem() + 1) % imageUrls.length;
                // The jump back to item 0 is not animated. Every other step scrolls smoothly.
                boolean smoothScroll = currentItem != 0;
                pager.setCurrentItem(currentItem, smoothScroll);
            }
        });
    }

    /**
     * 读取传进来的图片
     */
    private void readImageUrls() {
        String urls = getIntent().getStringExtra("url");
        if (urls != null) {
            // The pipe is escaped because split takes a regex, where a bare | means alternation.
            // "a|b|c" gives three URLs.
            imageUrls = urls.split("\\|");//按照“|”分割
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        indicator = (CirclePageIndicator) findViewById(R.id.detail_indicator);
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ProductViewerAdapter(this, imageUrls);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager, 0);
        // A ViewPagerScroller with a 1000 scroll duration is installed on the pager, so page
        // changes use that duration.
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.setScrollDuration(1000);
        scroller.initViewPagerScroll(pager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("ProductViewerActivity", "onStart");
        inflateOfflineView();//开启定时自动滚动
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("ProductViewerActivity", "onStop");
        inflateProgressView();//关闭定时自动滚动
        unregisterActivityReceiver();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                inflateProgressView();//关闭定时自动滚动
                registerActivityReceiver(); // 10秒后恢复自动滚动
                // Wraps backwards only when the pager is idle and on item 0, by jumping to the
                // last image without animation.
                if (indicator.getmScrollState() == ViewPager.SCROLL_STATE_IDLE
                        && pager.getCurrentItem() == 0) {

                    pager.setCurrentItem(imageUrls.length - 1, false); //如果处于idle状态，而且是第一个，向前翻，切换到最后
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                inflateProgressView();//关闭定时自动滚动
                registerActivityReceiver(); // 10秒后恢复自动滚动
                // Wraps forwards only when the pager is idle and on the last item, by jumping to
                // item 0 without animation.
                if (indicator.getmScrollState() == ViewPager.SCROLL_STATE_IDLE
                        && pager.getCurrentItem() == imageUrls.length - 1) {
                    pager.setCurrentItem(0, false);//当是最后一个item的时候，向后翻，切换到第一个界面
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                finish();
            }
            // BACK finishes the activity. Every key returns false, and super.onKeyUp is never
            // called.
            break;
            default:
                break;
        }
        return false;
    }

}
