/*
 * Drives warm and cold starts through TvHost against StubServer and checks the splash advert. It
 * checks which activity is in front, the skip countdown text, and how many advert, monitor,
 * picture and usage requests the server counted. Every test starts from a reset server whose first
 * activity has an end time of "1", and from a new host. Teardown closes the host and sets the
 * device-advert property back to "0", so the next test starts with it cleared. An advert needs two
 * starts: the first fetches and stores it, and the cold start after that shows it.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubServer.count;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import com.obrilor.sdk.startup.SdkInitializer;

import stubs.server.StubServer;
import tv.fun.flashcards.ui.AdvertiseActivity;
import tv.fun.flashcards.ui.MainActivity2;

/** The splash advert of a cold start, and the usage report it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class AdvertTest {
    /**
     * Made new in setUp and closed in tearDown, so no activity or timer carries over from one test
     * to the next.
     */
    private TvHost host;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        // The reset comes before the data edit below, so the edit applies to the data this test
        // runs against.
        StubServer.start();
        StubServer.reset();
        // The server's one activity has ended: no popup on the home screen.
        ((java.util.Map<String, Object>) ((List<?>) StubServer.data().get("activities")).get(0)).put("endTime", "1");
        // Passes null where AppRunner passes its screenshot folder.
        host = new TvHost(null);
    }

    @After
    public void tearDown() {
        host.close();
        ShadowSystemProperties.override("service.appad.show", "0");
    }

    /** A cold start fetches the advert that the next cold start shows. */
    private void startTwice() {
        // Runs the app for 10 000 ms, long enough for the deliver request to be counted below.
        host.launch(10_000);
        // (The config is fetched once and kept; the deliver answer on each start.)
        assertTrue(StubServer.requests().toString(), count("GET content.advert.example/deliver?position=open") > 0);
        // The next process: the stored advert stays.
        host.coldStart(1_500);
    }

    /**
     * The picture address ends in System.nanoTime(), so the count at the end can only include this
     * test's request.
     */
    @Test
    public void coldStartShowsTheServersAdvertWithItsCountdownThenHome() {
        // A picture address of this test alone (the image loader outlives the app from test to test here).
        String picture = "img.example/1920x1080/ffca28/rect.png?test=" + System.nanoTime();
        ((java.util.Map<String, Object>) ((List<?>) ((java.util.Map<?, ?>) StubServer.data().get("advert")).get("ads")).get(0))
                .put("material", "http://" + picture);
        startTwice();
        assertEquals(AdvertiseActivity.class, host.front().getClass());
        // The (?s) flag lets "." match line breaks, so the countdown may sit on any line of the
        // report; its digit must be 1 to 5.
        assertTrue(host.report(), host.report().matches("(?s).*Skip [1-5] s.*"));
        assertTrue(count("GET content.advert.example/monitor/view?ad=1") > 0);
        // 8 000 ms is enough for the countdown to run out and give way to home.
        host.settle(8_000);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertTrue(count("GET " + picture) > 0); // the splash loaded the advert's picture
    }

    @Test
    public void okOnSkipLeavesAtOnceAndSendsTheClickMonitor() {
        startTwice();
        // The skip control has focus, so OK acts on it at once, well before the countdown ends.
        host.press("DPAD_CENTER", 1_500);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals(1, count("GET content.advert.example/monitor/click?ad=1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAdvertPastItsEndDateGivesWayToTheLocalPicture() {
        java.util.Map<String, Object> ad = (java.util.Map<String, Object>) ((List<?>) ((java.util.Map<?, ?>) StubServer.data()
                .get("advert")).get("ads")).get(0);
        // An end date one minute in the past makes the stored advert expired by the second start.
        ad.put("endDate", System.currentTimeMillis() - 60_000);
        String picture = "img.example/1920x1080/ffca28/rect.png?test=" + System.nanoTime();
        ad.put("material", "http://" + picture);
        startTwice();
        host.settle(4_000);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals(0, count("GET " + picture)); // the expired advert's picture never showed
    }

    @Test
    public void theSplashWaitsWhileTheDeviceShowsItsOwnAdvert() {
        // While this property reads "1", the device is showing its own advert, and the splash
        // stays in front even after 8 000 ms.
        ShadowSystemProperties.override("service.appad.show", "1");
        host.launch(8_000);
        assertEquals(AdvertiseActivity.class, host.front().getClass());
        ShadowSystemProperties.override("service.appad.show", "0");
        host.settle(8_000);
        assertEquals(MainActivity2.class, host.front().getClass());
    }

    @Test
    public void aSplashClosedWhileTheDeviceShowsItsOwnAdvertOpensNothingLater() {
        ShadowSystemProperties.override("service.appad.show", "1");
        host.launch(3_000);
        // The splash is finished while it waits, so once the property clears, nothing should open
        // home: front() is null.
        host.front().finish();
        host.settle(1_000);
        ShadowSystemProperties.override("service.appad.show", "0");
        host.settle(8_000);
        assertEquals(null, host.front());
    }

    @Test
    public void theUsageReportIsSentOnceADay() {
        // The first launch sends exactly one usage report and stores its time.
        host.launch(10_000);
        assertEquals(1, count("GET stat.example/usage"));
        Application app = RuntimeEnvironment.getApplication();
        // Run again inside the same day, the initializer sends no second report.
        SdkInitializer.init(app); // what the hourly timer runs
        host.settle(2_000);
        assertEquals(1, count("GET stat.example/usage"));
        // 25 hours is 90 000 000 ms, more than one day's 86 400 000, so the next init counts as a
        // new day.
        app.getSharedPreferences("SP_NAME", 0).edit()
                .putLong("SP_REPORT_TIME", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        SdkInitializer.init(app);
        host.settle(2_000);
        assertEquals(2, count("GET stat.example/usage"));
    }
}
