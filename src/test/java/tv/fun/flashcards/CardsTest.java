/*
 * Launches the app through TvHost against the stub server and opens topics and packages the way
 * the home screen and grid do. It then checks the card pager, guide hints, audio starts, autoplay
 * and the picture test. Each test calls start(), which resets the server, builds a host, gives
 * every media file a 500 ms duration and returns the device's account id. The helpers read results
 * from host.report(), the front activity's views, ShadowLog's StatisticService entries,
 * StubServer.requests() and the learning-records database. Key presses go through pressUntil,
 * which allows up to four tries, so a slow transition does not fail on its first press.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.StubServer;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.fragment.BaseTestFragment;
import tv.fun.flashcards.ui.CardListActivity;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.HelperManager;
import tv.fun.flashcards.ui.TestCardActivity;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.PronunciationPlayer;
import tv.fun.flashcards.util.SharedPrefs;

/** Jobs 10 (cards) and 11 (picture test), run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class CardsTest {
    /**
     * Stays null until start() runs.
     */
    private TvHost host;

    @After
    public void close() {
        // A test that fails before start() leaves host null, so the null check keeps close() from
        // throwing over it.
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void cardsJob_summaryGuideTemplatesAudioRecordsAndMenuAutoplay() {
        // The returned account id becomes the accountid column of the rows inserted below, so the
        // app counts them for this user.
        String account = start();
        // A record of the first card from 8 days ago counts in neither total; one of another card 3 days ago counts for the week.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("learning_records.db").getPath(), null, 0)) {
            // Today's count is later 6, the six cards turned now; the week's count is 7, those six
            // plus card 9999 from 3 days ago; the 8-day-old row counts in neither.
            for (Object[] row : new Object[][] {record(account, "1011", 8), record(account, "9999", 3)}) {
                db.execSQL("INSERT INTO cardrecord(accountid, cardid, date, packageid, time, topicid) VALUES(?,?,?,?,?,?)", row);
            }
        }
        openPackage("1", "101");
        assertShows("Six farm animals, one card of each template. | Cards: | 6 cards | Time: | 10 min");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(host.report().contains("A cow says moo"));
        // OK leaves the package summary; without it the hints and cards below never show.
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> !r.contains("Start learning")));
        // Opening the package logs click type 3 with topic 1 as sp_id and package 101 as p_id.
        assertTrue(reported("3", "1", "101"));
        for (String hint : new String[] {"turn the cards", "start or stop autoplay", "take the test"}) {
            assertTrue(hint, pressUntil("DPAD_RIGHT", r -> r.contains(hint)));
        }
        // DPAD_UP leaves the last hint, so the next keys turn cards rather than step the guide.
        assertTrue(host.report(), pressUntil("DPAD_UP", r -> !r.contains("take the test")));
        // Cards turned quickly while another connection holds the database keep every record, each written on a thread of its own.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("learning_records.db").getPath(), null, 0)) {
            // The open transaction on this second connection holds the database while five quick
            // turns write their records; endTransaction without setTransactionSuccessful ends it,
            // and settle(2000) lets the writer threads finish.
            db.beginTransaction();
            quickTurns(KeyEvent.KEYCODE_DPAD_RIGHT);
            db.endTransaction();
        }
        host.settle(2000);
        assertEquals(6, ChannelInfo.INSTANCE.getTodayCardCount());
        assertEquals(7, ChannelInfo.INSTANCE.getWeekCardCount());
        quickTurns(KeyEvent.KEYCODE_DPAD_LEFT);
        // The listener goes on only now, so audio starts from the quick turns above are not
        // recorded.
        List<Integer> played = playStarts();
        List<String> texts = new ArrayList<>();
        // Each report is taken before the turn: texts gets 6 entries, index i holding page i's
        // text.
        for (int i = 1; i < 6; i++) {
            texts.add(host.report());
            turn("DPAD_RIGHT");
            assertEquals(i, pager().getCurrentItem());
        }
        texts.add(host.report());
        // Template1 to 6 in turn: the title, the keyword content, the descriptions.
        String[] shown = {"A cow says moo", "The pig is pink.", "A horse runs fast", "Sheep live in flocks.", "Farm animals", "The hen sits on eggs."};
        for (int i = 0; i < 6; i++) {
            assertTrue(shown[i], texts.get(i).contains(shown[i]));
        }
        // Each card's audio plays once it is turned to.
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5), played);
        assertEquals(6, ChannelInfo.INSTANCE.getTodayCardCount());
        assertEquals(7, ChannelInfo.INSTANCE.getWeekCardCount());
        // MENU on the last card: autoplay plays it, then wraps to the first card; MENU again stops it.
        host.press("MENU", 1000);
        assertEquals("Autoplay on", menuText());
        assertTrue(host.front().findViewById(R.id.menu_text).isShown());
        // 9 000 ms is enough for autoplay to play the last card and wrap to page 0.
        host.settle(9000);
        assertEquals(0, pager().getCurrentItem());
        host.press("MENU", 1000);
        assertEquals("Autoplay", menuText());
        // With autoplay off, another 9 000 ms leaves the pager on page 0.
        host.settle(9000);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void autoplayRepeatsEachCardThenTurnsAndBackFirstStopsIt() {
        start();
        HelperManager.getInstance().setCardListShown();
        // With 2 repeats and an autoplay time of 1, each card's audio starts twice before the
        // turn, giving the starts 0, 0, 1, 1.
        SharedPrefs.INSTANCE.setRepeatTimes(2);
        SharedPrefs.INSTANCE.setAutoplayTime(1);
        openPackage("2", "201");
        host.settle(4000);
        List<Integer> starts = playStarts();
        host.press("MENU", 1000);
        host.settle(12000);
        assertEquals(java.util.Arrays.asList(0, 0, 1, 1), starts.subList(0, 4));
        // The first BACK only stops autoplay and keeps CardListActivity in front; the second
        // leaves for CategoryActivity.
        host.press("BACK", 1000);
        assertTrue(host.front() instanceof CardListActivity);
        assertEquals("Autoplay", menuText());
        host.press("BACK", 2000);
        assertTrue(host.front() instanceof CategoryActivity);
    }

    @Test
    public void testJob_questionsCountdownTimeoutUploadAndResult() {
        start();
        HelperManager.getInstance().setCardListShown();
        openPackage("3", "301");
        host.settle(2000);
        // DPAD_DOWN moves focus to the test entry, and OK on it opens TestCardActivity, which logs
        // click type 7.
        assertTrue(host.report(), pressUntil("DPAD_DOWN", r -> ((CardListActivity) host.front()).findViewById(R.id.ll_test).isFocused()));
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> host.front() instanceof TestCardActivity));
        assertTrue(reported("7", "3", "301"));
        assertShows("1/2 | 10s | Which one is the");
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> r.contains("Answer before the countdown runs out")));
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> r.contains("Ready for the test?")));
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> !r.contains("Ready for the test?")));
        host.settle(2000);
        // The last intro press takes 1 000 ms and the settle 2 000 ms, so the 10 s countdown reads
        // 10 − 3 = 7.
        assertShows("1/2 | 7s");
        option(true).performClick();
        host.settle(1000);
        assertShows("Right! | Next question");
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> r.contains("2/2 |")));
        // 11 000 ms is past the 10 s countdown, so question 2 times out and its right option's
        // mark shows.
        host.settle(11000);
        assertShows("2/2 | Time out");
        assertShows("Time is up | See the result");
        assertEquals(View.VISIBLE, option(true).findViewById(R.id.iv_result).getVisibility());
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> r.contains("Try again")));
        // One of two answers right gives a correct rate of 100 × 1 / 2 = 50.
        assertTrue(StubServer.requests().stream().anyMatch(q -> q.contains("uploadResult?") && q.endsWith("&packageId=301&correctRate=50")));
        assertShows("You got 50 points and 1 new stars. | Right | 1 | Wrong | Stars earned | 21");
    }

    @Test
    public void wrongAnswersAreMarkedAndARetakeCountsAfresh() {
        start();
        HelperManager.getInstance().setCardListShown();
        HelperManager.getInstance().setTestShown();
        openPackage("1", "101");
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> !r.contains("Start learning")));
        // Opens the test for package 101 straight from an intent, without the focus steps used in
        // the test above.
        host.front().startActivity(new Intent(host.front(), TestCardActivity.class).putExtra("packageid", "101"));
        host.settle(3000);
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> !r.contains("Ready for the test?")));
        // Each option card keeps its own colour, though their backgrounds come from one drawable.
        assertTrue(optionColour(true) != optionColour(false));
        // First run: right, wrong, wrong gives 100 x 1 / 3.
        for (int q = 0; q < 3; q++) {
            // Picks the right option for question 0 and a wrong one for questions 1 and 2.
            View chosen = option(q == 0);
            chosen.performClick();
            host.settle(1000);
            assertEquals(View.VISIBLE, chosen.findViewById(R.id.iv_result).getVisibility());
            // The right option's mark shows even when a wrong one was chosen.
            assertEquals(View.VISIBLE, option(true).findViewById(R.id.iv_result).getVisibility());
            assertShows(q == 0 ? "Right!" : "Wrong answer");
            click(R.id.tv_next_question);
        }
        // 100 × 1 / 3 is 33.33, shown as 33 points.
        assertShows("You got 33 points and 1 new stars. | Right | 1 | Wrong | 2");
        click(R.id.include_try_again);
        // The retake starts again at question 1 of 3 with the full 10 s.
        assertShows("1/3 | 10s");
        for (int q = 0; q < 3; q++) {
            option(true).performClick();
            host.settle(1000);
            click(R.id.tv_next_question);
        }
        // Three right answers upload a correct rate of 100, and the counts shown are 3 and 0, not
        // added to the first run's.
        assertTrue(StubServer.requests().stream().anyMatch(q -> q.endsWith("&packageId=101&correctRate=100")));
        assertShows("Right | 3 | Wrong | 0");
        click(R.id.include_go_home);
        assertTrue(host.front() instanceof CardListActivity);
    }

    @Test
    public void leavingTheTestAsksFirstAndSendsNoScore() {
        start();
        HelperManager.getInstance().setCardListShown();
        HelperManager.getInstance().setTestShown();
        openPackage("3", "301");
        host.front().startActivity(new Intent(host.front(), TestCardActivity.class).putExtra("packageid", "301"));
        host.settle(3000);
        assertTrue(host.report(), pressUntil("DPAD_CENTER", r -> !r.contains("Ready for the test?")));
        // BACK during a question opens the leave dialog instead of closing the test.
        host.press("BACK", 1000);
        String paused = host.report();
        assertShows("The test is not finished. Leave? | Leave | Continue");
        host.settle(2000);
        // The report is unchanged after 2 000 ms, so the countdown is paused while the dialog
        // shows.
        assertEquals(paused, host.report());
        click(R.id.include_cancel);
        host.settle(2000);
        assertFalse(host.report().contains("Leave?"));
        // After Continue, time has run on, so the question no longer shows its starting 10s.
        assertFalse(host.report().contains("1/2 | 10s"));
        host.press("BACK", 1000);
        click(R.id.include_ok);
        assertTrue(host.front() instanceof CardListActivity);
        // Leaving early sends no uploadResult request at all.
        assertFalse(StubServer.requests().stream().anyMatch(q -> q.contains("uploadResult")));
    }

    @Test
    public void backOnTheSummaryLeavesAndAPackageTheServerRefusesShowsNoCardsAndItsTestCloses() {
        start();
        HelperManager.getInstance().setCardListShown();
        openPackage("1", "101");
        assertTrue(host.report(), pressUntil("BACK", r -> host.front() instanceof CategoryActivity));
        // The server refuses package 102, so its card list shows the no-data view and hides the
        // pager.
        host.front().startActivity(new Intent(host.front(), CardListActivity.class).putExtra("packageid", "102"));
        host.settle(3000);
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(View.GONE, pager().getVisibility());
        Activity cards = host.front();
        // Its test closes at once, leaving the same card-list activity in front.
        cards.startActivity(new Intent(cards, TestCardActivity.class).putExtra("packageid", "102"));
        host.settle(3000);
        assertEquals(cards, host.front());
    }

    // ---- helpers

    /** The pages shown each time the pronunciation player starts a card's audio. */
    private List<Integer> playStarts() {
        // The returned list fills in later, one entry per audio start, holding the page shown at
        // that moment.
        List<Integer> starts = new ArrayList<>();
        PronunciationPlayer.INSTANCE.addListener(new PronunciationPlayer.PlaybackListener() {
            @Override
            public void onStart() {
                starts.add(pager().getCurrentItem());
            }

            @Override
            public void onFinish() {
            }
        });
        return starts;
    }

    /**
     * Every test calls this first; it sets host, which close() relies on.
     */
    private String start() {
        StubServer.start();
        StubServer.reset();
        host = new TvHost(null);
        // Every media source reports a 500 ms duration and no preparation delay, so each card's
        // audio finishes well inside the waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        host.launch(8000);
        return MacAccount.INSTANCE.getAccountId(RuntimeEnvironment.getApplication());
    }

    /** Opens the topic as the home screen does, then the package as OK on its item of the grid does. */
    private void openPackage(String topicId, String packageId) {
        Intent topic = new Intent().putExtra("topicid", topicId).putExtra("name", "");
        host.front().startActivity(topic.setClass(host.front(), CategoryActivity.class));
        host.settle(3000);
        // Finds the grid item whose tagged bean has this package id as objectId; if no item
        // matches, find returns null and performClick throws.
        find(host.front().getWindow().getDecorView(), v -> v.getTag() instanceof CategoryCardItemBean
                && packageId.equals(((CategoryCardItemBean) v.getTag()).objectId)).performClick();
        host.settle(3000);
        assertTrue(host.front() instanceof CardListActivity);
    }

    /**
     * Builds one row in the INSERT's column order: account, card, date, package 101, time in ms,
     * topic 1.
     */
    private static Object[] record(String account, String cardId, int daysAgo) {
        // For 8 days this subtracts 8 × 86 400 000 = 691 200 000 ms from now.
        long time = System.currentTimeMillis() - daysAgo * 86_400_000L;
        // java.sql.Date.toString gives the yyyy-mm-dd form of that time in the default time zone.
        return new Object[] {account, cardId, new java.sql.Date(time).toString(), "101", time, "1"};
    }

    /** Whether a statistics event of this click type names the topic as sp_id and the package as p_id. */
    private static boolean reported(String clickType, String topicId, String packageId) {
        // Each log message is split on spaces, and all three key=value tokens must appear in the
        // same message, in any order.
        return ShadowLog.getLogsForTag("StatisticService").stream().anyMatch(item -> java.util.Arrays.asList(item.msg.split(" "))
                .containsAll(java.util.Arrays.asList("click_type=" + clickType, "sp_id=" + topicId, "p_id=" + packageId)));
    }

    private void assertShows(String text) {
        assertTrue(host.report(), host.report().contains(text));
    }

    /**
     * Tests the report before each press, so nothing is pressed if it already matches; it presses
     * at most four times, 1 000 ms each, then returns the final check.
     */
    private boolean pressUntil(String key, Predicate<String> done) {
        for (int i = 0; i < 4 && !done.test(host.report()); i++) {
            host.press(key, 1000);
        }
        return done.test(host.report());
    }

    /** Presses a key that turns the page; once the turn's scroll is over, the pager computes it as each drawn frame of a TV does. */
    private void turn(String key) {
        // After the 1 500 ms press, three computeScroll calls 100 ms apart complete the scroll,
        // then 1 500 ms more lets the new card's audio start.
        host.press(key, 1500);
        for (int frame = 0; frame < 3; frame++) {
            pager().computeScroll();
            host.settle(100);
        }
        host.settle(1500);
    }

    /** Turns five pages, each scroll ending at once, with no real time between the turns. */
    private void quickTurns(int key) {
        for (int i = 0; i < 5; i++) {
            // Key events go straight to the activity, with no looper time between down and up.
            host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // The clock moves 1 000 ms; the two computeScroll calls finish the scroll, and idleFor
            // runs the tasks now due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            pager().computeScroll();
            pager().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    private ViewPager pager() {
        return (ViewPager) host.front().findViewById(R.id.viewpager);
    }

    private String menuText() {
        return ((TextView) host.front().findViewById(R.id.menu_text)).getText().toString();
    }

    /** The option view of the current question that is (or is not) its answer. */
    private View option(boolean right) {
        // The question fragment sits in R.id.root, and its test data holds the id of the right
        // option.
        BaseTestFragment fragment = (BaseTestFragment) ((FragmentActivity) host.front()).getSupportFragmentManager().findFragmentById(R.id.root);
        int answer = fragment.getTestData().getAnswer();
        // With right false, this returns the first tagged option whose id differs from the answer.
        return find(fragment.getView(), v -> v.getTag() instanceof BaseTestBean.Option
                && (((BaseTestBean.Option) v.getTag()).getId() == answer) == right);
    }

    private int optionColour(boolean right) {
        // Reads the default colour of the option card's GradientDrawable background.
        return ((GradientDrawable) option(right).findViewById(R.id.ll_container).getBackground()).getColor().getDefaultColor();
    }

    /** Clicks the shown view with this id in the top window (the front activity's dialogs first). */
    private void click(int id) {
        View found = null;
        // Checks every window root; the last attached one holding a shown view with this id wins,
        // so a dialog window opened later takes precedence.
        for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = android.view.WindowManagerGlobal.getInstance().getRootView(name);
            View v = root.isAttachedToWindow() ? root.findViewById(id) : null;
            found = v != null && v.isShown() ? v : found;
        }
        // found is null, and this throws, when no window shows the id; the 2 000 ms settle lets
        // the click's screen change finish.
        found.performClick();
        host.settle(2000);
    }

    /**
     * Depth-first and pre-order: the view itself is tested before its children, and the first
     * match wins.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in this subtree matches.
        return null;
    }
}
