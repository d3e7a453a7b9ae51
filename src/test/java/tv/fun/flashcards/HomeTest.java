/*
 * Robolectric tests of the home screen from app launch onward: the start-up requests, topic focus
 * with its audio, opening a category, the exit dialog with recommended apps, and the server's
 * activity popup. Before each test, setUp starts and resets the stub server and creates the host.
 * Several tests edit the lists that served returns before launching, relying on the server
 * answering from that same data. Results are read from the front activity, the host's report, the
 * server's request log, the media data sources the player receives, StatisticService log lines and
 * the popup fragment found by tag.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubServer.count;
import static stubs.server.StubServer.requested;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.MainActivity2;

/** Home jobs from the start: start-up, topics and their audio, exit, activity popup, statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Created fresh in setUp, so tearDown can close it unconditionally.
     */
    private TvHost host;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        host = new TvHost(null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns the list the server holds under key; the unchecked cast assumes the data stores a
     * list there.
     */
    private static List<Object> served(String key) {
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) StubServer.data().get(key);
        return list;
    }

    /** The server's one activity has ended: no popup (the device drops the activities it kept). */
    @SuppressWarnings("unchecked")
    private static void noActivity() {
        ((Map<String, Object>) served("activities").get(0)).put("endTime", "1");
    }

    /**
     * The popup is switched off so nothing covers home during start-up.
     */
    @Test
    public void startUpLoadsTheExitRecommendationsAndChecksForAnUpgrade() {
        noActivity();
        host.launch(10_000);
        // (The app starts before the test: its first request may precede the server; the home asks again.)
        String list = tv.fun.flashcards.ui.FunApplication.getInstance().getRecommendList();
        // Both recommended package names must be in the list the application kept from start-up.
        assertTrue(list, list.contains("tv.example.kids.paint") && list.contains("tv.example.kids.songs"));
        assertTrue(StubServer.requests().toString(), requested("POST ota.example/ottauth-service/app/outgoing/update/index"));
    }

    @Test
    public void homeShowsTheTopicsPlaysTheFocusedOnesAudioAndOkOpensItsCategoryWithAStatisticsEvent() {
        noActivity();
        // Every data source handed to a media player is recorded, and each is given a 1000 ms
        // duration with no preparation delay so playback can start.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1_000, 0);
        });
        host.launch(10_000);
        assertTrue(host.report(), host.report().contains("Animals | Numbers | Colors"));
        // Index 1 is the second topic shown, "Numbers".
        Map<?, ?> numbers = (Map<?, ?>) served("topics").get(1);

        // RIGHT moves focus from the first topic to Numbers, whose own audio URL must have been
        // given to a player.
        host.press("DPAD_RIGHT", 2_000);
        assertTrue(played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse((String) numbers.get("audio")))));

        // CENTER opens the category of the focused topic with its id, name and the source value
        // 258.
        host.press("DPAD_CENTER", 3_000);
        Activity front = host.front();
        assertEquals(CategoryActivity.class, front.getClass());
        Intent intent = front.getIntent();
        assertEquals(numbers.get("id"), intent.getStringExtra("topicid"));
        assertEquals("Numbers", intent.getStringExtra("name"));
        assertEquals(258, intent.getIntExtra("source", 0));
        // The check passes if any StatisticService line holds both the click type and this topic's
        // id.
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticService")) {
            reported |= item.msg.contains("click_type=1") && item.msg.contains("sp_id=" + numbers.get("id"));
        }
        assertTrue(reported);
    }

    @Test
    public void backShowsTheRecommendedAppsOkDownloadsOneAndExitLeaves() {
        noActivity();
        host.launch(10_000);
        // BACK on home shows the exit dialog listing the recommended apps that are not installed.
        host.press("BACK", 1_000);
        assertTrue(host.report(), host.report().contains("Before you go, try these apps | Paint | Draw and paint | Install | Songs | Sing along"));

        // CENTER on the first app's Install button must request its APK download.
        host.press("DPAD_CENTER", 4_000);
        assertTrue(StubServer.requests().toString(), requested("GET apps.example/download/tv.example.kids.paint.apk"));

        // Two DOWN presses reach Exit; no front activity afterwards means the app has left.
        host.press("DPAD_DOWN", 500);
        host.press("DPAD_DOWN", 500);
        host.press("DPAD_CENTER", 1_000);
        assertEquals(null, host.front());
    }

    /**
     * Registers a launcher activity for the package, so a MAIN/LAUNCHER query limited to that
     * package finds it and the package counts as installed.
     */
    private static void install(String pkg) {
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = Activity.class.getName();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /**
     * With every recommended app installed there is nothing to suggest, so a plain confirm dialog
     * shows instead.
     */
    @Test
    public void backWithEveryRecommendedAppInstalledAsksToConfirmTheExit() {
        noActivity();
        install("tv.example.kids.paint");
        install("tv.example.kids.songs");
        host.launch(10_000);
        host.press("BACK", 1_000);
        assertTrue(host.report(), host.report().contains("Leave Flashcards? | Exit | Cancel"));
        assertFalse(host.report().contains("Before you go"));
    }

    private boolean popupShown() {
        // Assumes the front is a FragmentActivity, otherwise the cast throws; the popup counts
        // only while it is resumed, not merely added.
        android.support.v4.app.Fragment popup = ((android.support.v4.app.FragmentActivity) host.front())
                .getSupportFragmentManager().findFragmentByTag("desc dialog");
        return popup != null && popup.isResumed();
    }

    @Test
    public void theServersActivityPopsUpAndNotAgainPastItsDisplayCount() {
        // The served activity is left active here, so the popup should appear without any key
        // press.
        host.launch(6_000);
        // Polls for the popup at most 20 times, 500 ms apart, about 10 s in all.
        for (int i = 0; i < 20 && !popupShown(); i++) {
            host.settle(500);
        }
        assertTrue(popupShown());
        // After 7 s the popup must have closed by itself.
        host.settle(7_000);
        assertFalse(popupShown());

        // The data's display count is 2: the broadcast MainActivity2 sends shows it once more, then no more.
        assertEquals("2", ((Map<?, ?>) served("activities").get(0)).get("displayTimes"));
        // The launch counts as display 1; the broadcast in round 2 must show it, and the one in
        // round 3 must not.
        for (int time = 2; time <= 3; time++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tv.fun.flashcards.activityinfo"));
            boolean shown = false;
            for (int i = 0; i < 10 && !shown; i++) {
                host.settle(500);
                shown = popupShown();
            }
            assertEquals("time " + time, time == 2, shown);
            // Lets the popup close before the next broadcast.
            host.settle(7_000);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAnimatedActivityImagePopsUpAsAnAnimation() {
        Map<String, Object> activity = (Map<String, Object>) served("activities").get(0);
        // With this image, the popup must show an animation of two frames, not a still picture.
        activity.put("activityImg", "http://img.example/400x224/ff7043-3949ab/anim.png");
        host.launch(6_000);
        for (int i = 0; i < 20 && !popupShown(); i++) {
            host.settle(500);
        }
        assertTrue(popupShown());
        android.support.v4.app.Fragment popup = ((android.support.v4.app.FragmentActivity) host.front())
                .getSupportFragmentManager().findFragmentByTag("desc dialog");
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) popup.getView()
                .findViewById(R.id.activity_img)).getDrawable();
        assertTrue(String.valueOf(image), image instanceof android.graphics.drawable.AnimationDrawable);
        assertEquals(2, ((android.graphics.drawable.AnimationDrawable) image).getNumberOfFrames());
        host.press("DPAD_CENTER", 1_000); // OK closes the popup
        assertFalse(popupShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ofTwoActivitiesTheHigherPriorityOnePopsUp() {
        // A copy of the served activity with its own id, priority 5 and image is added, so two
        // activities compete.
        Map<String, Object> other = new HashMap<>((Map<String, Object>) served("activities").get(0));
        other.put("id", "2");
        other.put("priority", "5");
        other.put("activityImg", "http://img.example/800x450/42a5f5/rect.png");
        served("activities").add(other);
        host.launch(6_000);
        for (int i = 0; i < 20 && !popupShown(); i++) {
            host.settle(500);
        }
        assertTrue(popupShown());
        // Only the image of the added, higher-priority activity must have been fetched.
        assertTrue(requested("/800x450/42a5f5/"));
        assertFalse(requested("/800x450/ff7043/"));
        host.press("DPAD_CENTER", 1_000); // OK closes the popup
        assertFalse(popupShown());
    }

    @Test
    public void anInstalledRecommendedAppShowsOpenAndOkStartsIt() {
        noActivity();
        // Only Paint is installed: it shows Open, while Songs still shows Install.
        install("tv.example.kids.paint");
        host.launch(10_000);
        host.press("BACK", 1_000);
        assertTrue(host.report(), host.report().contains("Paint | Draw and paint | Open | Songs | Sing along | Install"));
        // CENTER on Open must start Paint's own launcher activity.
        host.press("DPAD_CENTER", 1_000);
        assertEquals("tv.example.kids.paint", host.front().getIntent().getComponent().getPackageName());
    }
}
