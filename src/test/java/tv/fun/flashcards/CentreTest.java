/*
 * Robolectric tests that drive the app by key presses through a TvHost on a TV-sized screen. They
 * open the personal centre from the home screen and check each entry screen against the host's
 * text report, the stub server's request log and the data it serves. Every test calls openCentre
 * first, which starts and resets the stub server before creating the host. openEntry then counts
 * focus moves from the first entry to reach one entry by position. The host field is shared by the
 * helpers and the @After method.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubServer.requested;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;


import stubs.server.StubServer;
import tv.fun.flashcards.memory.FileLoader;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.ui.AboutActivty;
import tv.fun.flashcards.ui.AccountDetailActivty;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.LearnRecordActivty;
import tv.fun.flashcards.ui.MainActivity2;
import tv.fun.flashcards.ui.PersonalCenterActivty;
import tv.fun.flashcards.ui.SettingsActivity;
import tv.fun.flashcards.ui.TicketsActivty;
import tv.fun.flashcards.util.SharedPrefs;
import tv.fun.flashcards.widgets.HistogramH;

/** The personal centre and its screens, reached from the start: home, the "Me" button, an entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class CentreTest {
    /**
     * Null until openCentre creates it; only tests that got that far have a host to close.
     */
    private TvHost host;

    @After
    public void close() {
        // A test that fails before the host exists leaves the field null, so closing is skipped.
        if (host != null) {
            host.close();
        }
    }

    /** Starts the app and opens the personal centre with the "Me" button of the home screen. */
    private void openCentre() {
        // The server is started, then reset, so each test begins from the server's reset data
        // whatever earlier tests changed.
        StubServer.start();
        StubServer.reset();
        host = new TvHost(null);
        host.launch(4000);
        // Waits in one-second settles, at most 20, for home to be in front; the loop does not fail
        // by itself, since the assertion below catches a home that never came.
        for (int i = 0; i < 20 && !(host.front() instanceof MainActivity2); i++) {
            host.settle(1000);
        }
        // The extra settle lets home finish loading before UP moves focus to the "Me" button and
        // CENTER opens it.
        host.settle(3000);
        keys("DPAD_UP");
        keys("DPAD_CENTER");
        assertEquals(PersonalCenterActivty.class, host.front().getClass());
    }

    /** Opens the entry at the given position (0 Account ... 5 About) of the personal centre. */
    private void openEntry(int position) {
        // Five LEFT presses are enough to go from the last of the six entries (position 5) back to
        // the first, so the RIGHT presses that follow count the position from 0.
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        // For example, position 3 gives three RIGHT presses, landing on Settings.
        for (int i = 0; i < position; i++) {
            keys("DPAD_RIGHT");
        }
        keys("DPAD_CENTER");
        host.settle(2000);
    }

    /**
     * Presses the keys in order, passing 300 ms to each press.
     */
    private void keys(String... keys) {
        for (String key : keys) {
            host.press(key, 300);
        }
    }

    @Test
    public void personalCentreShowsTheAccountAndItsStarsAtOnceAndAfterTheAccountScreen() {
        openCentre();
        String report = host.report();
        // The report joins visible texts with " | ": the star count comes first, then the six
        // entries in order.
        assertTrue(report, report.contains("× 20 | Account | Record | Tickets | Settings | Update | About"));
        openEntry(0);
        // Leaving the account screen must return to the centre with the star count still shown.
        keys("BACK");
        assertEquals(PersonalCenterActivty.class, host.front().getClass());
        assertTrue(host.report(), host.report().contains("× 20 | Account"));
    }

    @Test
    public void accountDetailShowsStarsHelpAndOpensTheAccountSdkToChangeAccount() {
        openCentre();
        // Counted before opening the entry, so the check below proves the account screen itself
        // asked for the data again.
        int asked = StubServer.count("/api/children/personalCenter/getData");
        openEntry(0);
        assertEquals(AccountDetailActivty.class, host.front().getClass());
        assertTrue(host.report(), host.report().contains("My account | 1000001 | × 20 | How to get stars | Change account"));
        assertTrue(StubServer.count("/api/children/personalCenter/getData") > asked);
        // UP reaches "How to get stars"; CENTER opens its help text.
        keys("DPAD_UP", "DPAD_CENTER");
        assertTrue(host.report(), host.report().contains("Finish a test to earn stars."));
        // BACK closes the help, two DOWN reach "Change account", and CENTER offers the account
        // types.
        keys("BACK", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.report(), host.report().contains("Phone account | Device account"));
        // DOWN then UP ends on the first type; the screen it opens is checked by class name.
        keys("DPAD_DOWN", "DPAD_UP", "DPAD_CENTER");
        host.settle(3000);
        assertEquals("com.obrilor.sdk.internal.ui.BaseActivity", host.front().getClass().getName());
    }

    @Test
    public void learnRecordShowsCountsStarsTestsAndOneBarPerTopic() {
        openCentre();
        openEntry(1);
        assertEquals(LearnRecordActivty.class, host.front().getClass());
        String report = host.report();
        assertTrue(report, report.contains("This week | Stars | × 20 | Tests | × 0 times"));
        // The number of topics the server serves must equal the number of HistogramH views found
        // under the record container.
        int topics = ((List<?>) StubServer.data().get("topics")).size();
        assertEquals(topics, count(host.front().findViewById(R.id.mycontainer), HistogramH.class));
    }

    @Test
    public void ticketCodeFromTheServerRedeemsAndOpensItsTopic() {
        openCentre();
        openEntry(2);
        assertEquals(TicketsActivty.class, host.front().getClass());
        // UP focuses the code field, the letter and digit keys type a ticket code, DOWN reaches
        // the submit button and CENTER redeems.
        keys("DPAD_UP", "A", "N", "I", "M", "A", "L", "2", "0", "2", "4", "DPAD_DOWN", "DPAD_CENTER");
        host.settle(1000);
        assertTrue(host.report(), host.report().contains("Ticket redeemed | Wild animals unlocked | Start learning | Back"));
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        assertEquals(CategoryActivity.class, host.front().getClass());
        // The topic is opened with source 259, where home's OK uses 258.
        assertEquals("1", host.front().getIntent().getStringExtra("topicid"));
        assertEquals(259, host.front().getIntent().getIntExtra("source", 0));
    }

    @Test
    public void ticketErrorsShowTheLocalCheckOrTheServersMessage() {
        openCentre();
        openEntry(2);
        // Submitting with an empty field must fail on the local check.
        keys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.report(), host.report().contains("Please enter a ticket code"));
        // A code with a minus sign is rejected locally: no consume request reaches the server.
        keys("DPAD_UP", "A", "MINUS", "1", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.report(), host.report().contains("The ticket code is not valid"));
        assertFalse(requested("/ticket/code/consume"));
        // Three DEL erase the three characters typed before, then a code that passes the local
        // check goes to the server, which answers with its own message.
        keys("DPAD_UP", "DEL", "DEL", "DEL", "W", "R", "O", "N", "G", "1", "DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        assertTrue(host.report(), host.report().contains("Invalid ticket code"));
        assertEquals(TicketsActivty.class, host.front().getClass());
    }

    @Test
    public void settingsKeepTheAutoplayIntervalAndClearTheCache() throws IOException {
        openCentre();
        openEntry(3);
        assertEquals(SettingsActivity.class, host.front().getClass());
        // The screen's value list and its labels are read from the same resources the app uses, so
        // index i of one matches index i of the other.
        int[] times = host.front().getResources().getIntArray(R.array.autoplay_time);
        String[] texts = host.front().getResources().getStringArray(R.array.autoplay_time_text);
        int index = indexOf(times, SharedPrefs.INSTANCE.getAutoplayTime());
        // Three UP presses reach the interval row, and RIGHT steps to the next value.
        keys("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_RIGHT");
        // The modulo wraps the step: with four values and the current one at index 3, next is 0; a
        // current value missing from the list gives index -1 and next 0.
        int next = (index + 1) % times.length;
        assertEquals(times[next], SharedPrefs.INSTANCE.getAutoplayTime());
        // The screen is reopened so the label is read back from the stored setting, between the
        // interval heading and the next row's heading.
        keys("BACK");
        openEntry(3);
        assertTrue(host.report(), section("Autoplay interval", "Repeat times").contains(texts[next]));

        // Two 256 KiB files, one in the image cache and one in the sound store, make the cache
        // size at least 0.5 MiB, so it cannot show as zero.
        File image = write(new File(TVImageloader.getInstance().getCachedPath(), "cached-image"));
        File stored = write(new File(FileLoader.getInstance().getStorePath(), "stored-sound"));
        // The screen is reopened so the size is computed with the new files present.
        keys("BACK");
        openEntry(3);
        assertFalse(host.report(), section("Clear cache", "\n").contains("0.00MB"));
        // Three DOWN presses reach "Clear cache"; CENTER must delete both files and show a zero
        // size.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        host.settle(1000);
        assertFalse(image.exists());
        assertFalse(stored.exists());
        assertTrue(host.report(), section("Clear cache", "\n").contains("0.00MB"));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        openCentre();
        openEntry(5);
        assertEquals(AboutActivty.class, host.front().getClass());
        Activity about = host.front();
        // The version name from the package manager must appear as "V" plus that name between
        // report separators.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(host.report(), host.report().contains("| V" + version + " |"));
    }

    /** The texts of the report from the first one to the next end mark. */
    private String section(String first, String end) {
        // If first is absent, from is -1 and substring throws; an end mark missing after it makes
        // substring throw too, so either case fails the test.
        String report = host.report();
        int from = report.indexOf(first);
        return report.substring(from, report.indexOf(end, from));
    }

    /**
     * Creates missing parent folders, then writes 262,144 zero bytes, replacing any file of that
     * name.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256 * 1024]);
        }
        return file;
    }

    /**
     * Returns the first index holding value, or -1 if none does.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts depth-first, including the view itself; a null view matches no type and has no
     * children, so it counts 0.
     */
    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }
}
