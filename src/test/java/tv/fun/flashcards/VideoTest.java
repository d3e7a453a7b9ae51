package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.StubServer.count;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StubServer;
import tv.fun.children.ui.SchoolActivity;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.res.Resources2;
import tv.fun.flashcards.ui.ProductViewerActivity;
import tv.fun.flashcards.ui.WebActivity;
import tv.fun.flashcards.viewpagerindicator.CirclePageIndicator;

/** Jobs 12 (product viewer, web page) and 27 (video player), reached from the start through the product items of the category grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class VideoTest {
    private TvHost host;

    @Before
    public void start() {
        StubServer.start();
        StubServer.reset();
        host = new TvHost(null);
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Home, OK on Animals (Colors for p4), down to the row of product items,
     * then OK on the product item.
     */
    private void openProduct(String id) {
        host.launch(8000);
        String[] home = "p4".equals(id) ? new String[] {"DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"}
                : new String[] {"DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"};
        for (String key : home) {
            host.press(key, 1000);
        }
        for (int i = 0; i < 8 && !focusedItem().startsWith("p"); i++) {
            host.press("DPAD_DOWN", 1000);
        }
        if (!focusedItem().equals(id)) {
            host.press("p2".equals(id) ? "DPAD_RIGHT" : "DPAD_DOWN", 1000);
        }
        assertEquals(id, focusedItem());
        host.press("DPAD_CENTER", 3000);
    }

    /** The object id of the grid item that holds the focus (the adapter tags each item with its bean). */
    private String focusedItem() {
        for (View v = host.front().getWindow().getDecorView().findFocus(); v != null;
                v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof CategoryCardItemBean) {
                return ((CategoryCardItemBean) v.getTag()).objectId;
            }
        }
        return "";
    }

    @Test
    public void productItemShowsItsImagesAndScrollsOnItsOwn() {
        openProduct("p1");
        ProductViewerActivity viewer = (ProductViewerActivity) host.front();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.img_product)).getDrawable());
        }
        assertNotNull(viewer.findViewById(R.id.detail_indicator));
        awaitAutoScroll();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Waits for the viewer's first turn of the page (every 5 s of real time) and for its scroll to end. */
    private void awaitAutoScroll() {
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        CirclePageIndicator indicator = host.front().findViewById(R.id.detail_indicator);
        for (int i = 0; i < 60 && (pager.getCurrentItem() == 0 || indicator.getmScrollState() != ViewPager.SCROLL_STATE_IDLE); i++) {
            drawFrames();
        }
    }

    /** Draws the screen twice, as the display does (a pager ends its scroll in the frame after its last step), settling after each. */
    private void drawFrames() {
        View decor = host.front().getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            host.settle(100);
        }
    }

    @Test
    public void arrowKeysWrapAroundTheEndsOnlyWhenThePagerIsIdle() {
        openProduct("p1");
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        awaitAutoScroll();
        // The pager turns back on the key's down and still scrolls at its up: no wrap then.
        host.press("DPAD_LEFT", 1500);
        assertEquals(0, pager.getCurrentItem());
        drawFrames();
        host.press("DPAD_LEFT", 1500);
        assertEquals(2, pager.getCurrentItem());
        host.press("DPAD_RIGHT", 1500);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void webItemOpensItsPage() {
        openProduct("p2");
        assertTrue(host.front() instanceof WebActivity);
        WebView web = host.front().findViewById(R.id.web);
        assertEquals("http://content.example/web/parents.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoItemShowsListAndPosterAndOpensMenusOnKeys() {
        openProduct("p3");
        assertTrue(host.front() instanceof SchoolActivity);
        assertTrue(host.report(), host.report().contains("Now playing: The cow song | The cow song | The duck song | The lion song"));
        assertEquals(1, count("GET media.example/media/episode/v2?id=501&"));
        assertEquals(1, count("GET api.example/api/children/poster/getUrlInfo?posterId=p3&"));
        assertEquals(1, count("GET media.example/media/play/v2?id=5011&"));
        assertNotNull(((ImageView) host.front().findViewById(Resources2.IdRes.iv_back)).getDrawable());
        // The poster replaces the default background, whose bitmap is recycled: it must not show any more.
        host.settle(1000);
        assertFalse(host.front().findViewById(Resources2.IdRes.img_defaultback).isShown());
        host.press("DPAD_CENTER", 1000);
        assertFalse(host.report().contains("Now playing"));
        host.press("MENU", 1000);
        assertTrue(host.report(), host.report().contains("Clarity | Picture | Play order | sd | hd"));
        host.press("BACK", 1000);
        host.press("DPAD_UP", 1000);
        assertTrue(host.report(), host.report().endsWith("The cow song | The duck song | The lion song\n"));
        assertTrue(host.front() instanceof SchoolActivity);
    }

    /** A video of type video_anchor: its list's "items" with "media_id", and its play info from the orange API. */
    @Test
    public void anchorVideoReadsItsOwnListAndPlayInfo() {
        openProduct("p4");
        assertTrue(host.report(), host.report().contains("Now playing: The red story | The red story | The blue story"));
        assertEquals(1, count("GET content.example/orange/anchorvideo?id=502&"));
        assertEquals(1, count("GET content.example/orange/play/?id=5021&"));
        host.press("DPAD_CENTER", 1000);
        host.press("MENU", 1000);
        assertTrue(host.report(), host.report().contains("Clarity | Picture | Play order | sd"));
    }

    /**
     * The P2P engine can't be had: each item times out after 60 s, skips to the next, and the fourth failure stops;
     * each failure is reported.
     */
    @Test
    public void unplayableItemsSkipToTheNextThreeTimesThenStop() {
        openProduct("p3");
        String[] titles = {"The duck song", "The lion song", "The cow song", "The cow song"};
        for (String title : titles) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            host.settle(2000);
            assertTrue(host.report(), host.report().contains("Now playing: " + title + " |"));
        }
        assertEquals(4, count("GET media.example/media/play/v2"));
        assertEquals("The videos can't be played now", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Each failure before a first frame sends a first-buffer report with result -1, and a play-failed report.
        int failedFirstBuffers = 0;
        int playFailed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticService")) {
            failedFirstBuffers += item.msg.matches("fun_ott/flashcards_fbuffer: .*(: | )ok=-1( .*|$)") ? 1 : 0;
            playFailed += item.msg.startsWith("fun_ott/flashcards_playfailed: ") ? 1 : 0;
        }
        assertEquals(4, failedFirstBuffers);
        assertEquals(4, playFailed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.settle(1000);
        assertEquals(4, count("GET media.example/media/play/v2"));
    }

    @Test
    public void listPicksAnItemAndTheReopenedPlayerResumesIt() {
        openProduct("p3");
        Intent opened = host.front().getIntent();
        // The list beside the picture: the second item.
        host.press("DPAD_RIGHT", 1000);
        host.press("DPAD_DOWN", 1000);
        host.press("DPAD_CENTER", 2000);
        assertTrue(host.report(), host.report().contains("Now playing: The duck song |"));
        host.press("BACK", 1000);
        assertFalse(host.front() instanceof SchoolActivity);
        host.front().startActivity(opened);
        host.settle(3000);
        assertTrue(host.front() instanceof SchoolActivity);
        assertTrue(host.report(), host.report().contains("Now playing: The duck song |"));
        assertEquals(2, count("GET media.example/media/play/v2?id=5012&"));
    }
}
