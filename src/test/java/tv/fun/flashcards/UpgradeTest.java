/*
 * Runs the app's upgrade flow from a cold launch against the stub server, whose "upgrade" data
 * each test edits before the host starts. An empty activity is registered for ACTION_VIEW of the
 * package-archive type, so the install intent resolves to it and the host brings it to the front.
 * Tests move through screens with remote-control keys and wait on the front activity or the
 * reported text. They then check the files left under the app's download directory.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import stubs.server.StubServer;
import tv.fun.appupgrade.ui.UpgradeActivity;
import tv.fun.flashcards.ui.MainActivity2;
import tv.fun.flashcards.ui.PersonalCenterActivty;

/** The app's upgrade from the start: the check, the upgrade screen, download, MD5 check and install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class UpgradeTest {
    /** The device's package installer, which the install intent opens. */
    public static class Installer extends Activity {
    }

    /**
     * The MIME type the installer filter matches and the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Kept in a field so that close can remove its security manager after each test.
     */
    private TvHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Starts the app with a newer version (and the given changes) in the server's upgrade data. */
    @SuppressWarnings("unchecked")
    private void startWithNewVersion(String key, Object value) throws Exception {
        StubServer.start();
        StubServer.reset();
        // The upgrade map is edited in place in the stub's data. verCode 2 and version name 1.1.0
        // are what the upgrade screen then reports.
        Map<String, Object> upgrade = (Map<String, Object>) StubServer.data().get("upgrade");
        upgrade.put("verCode", 2);
        upgrade.put("verName", "1.1.0");
        if (key != null) {
            upgrade.put(key, value);
        }
        Application app = RuntimeEnvironment.getApplication();
        ComponentName installer = new ComponentName(app, Installer.class);
        // The installer is registered with a DEFAULT category and the APK type, so an implicit
        // VIEW intent for a package archive resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        host = new TvHost(null);
        host.launch(4000);
        waitFor(UpgradeActivity.class);
        assertEquals(UpgradeActivity.class, host.front().getClass());
        // The report is the failure message, so a failed check shows every window's texts.
        assertTrue(host.report(), host.report().contains("New version 1.1.0 is available. | Upgrade | Later"));
    }

    private void waitFor(Class<?> front) {
        // There are at most 60 rounds of settle(1000), each worth 1100 ms of simulated time, so
        // about 66 s in all. The loop stops as soon as the wanted class is front.
        for (int i = 0; i < 60 && host.front().getClass() != front; i++) {
            host.settle(1000);
        }
    }

    private void waitForText(String text) {
        for (int i = 0; i < 60 && !host.report().contains(text); i++) {
            host.settle(1000);
        }
    }

    private File download(String name) {
        // Files are read from the download directory under the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/" + name);
    }

    private void keys(String... keys) {
        for (String key : keys) {
            // Each press settles for 300 ms, which is four 100 ms steps or 400 ms of simulated
            // time.
            host.press(key, 300);
        }
    }

    @Test
    public void newerVersionAtStartDownloadsAndOpensTheInstaller() throws Exception {
        startWithNewVersion(null, null);
        // Center activates the focused choice on the upgrade screen. The download then runs until
        // the installer activity comes to the front.
        keys("DPAD_CENTER");
        waitFor(Installer.class);
        assertEquals(Installer.class, host.front().getClass());
        Intent install = host.front().getIntent();
        assertEquals(APK, install.getType());
        assertEquals("tv.fun.appupgrade.fileprovider", install.getData().getAuthority());
        // The downloaded package is expected to be 65536 bytes once complete.
        assertEquals(65536, download("upgrade.apk").length());
    }

    @Test
    public void packageWithWrongMd5IsRefusedAndRemoved() throws Exception {
        // The md5 in the upgrade data is replaced with the given value before the launch.
        startWithNewVersion("md5", "00000000000000000000000000000000");
        keys("DPAD_CENTER");
        waitForText("升级包下载失败 | OK");
        assertEquals(UpgradeActivity.class, host.front().getClass());
        assertTrue(host.report(), host.report().contains("升级包下载失败 | OK"));
        // After the failure, neither the finished file nor its _tmp partial file is left.
        assertFalse(download("upgrade.apk").exists());
        assertFalse(download("upgrade.apk_tmp").exists());
    }

    @Test
    public void interruptedDownloadResumesFromThePersonalCentresUpdateEntry() throws Exception {
        // cutAt is set in the stub's upgrade data. The test then expects a partial file of at most
        // 20000 bytes to be kept.
        startWithNewVersion("cutAt", 20000);
        keys("DPAD_CENTER");
        waitForText("升级包下载失败 | OK");
        assertTrue(host.report(), host.report().contains("升级包下载失败 | OK"));
        long kept = download("upgrade.apk_tmp").length();
        assertTrue("kept " + kept, kept > 0 && kept <= 20000);
        // Center dismisses the failure dialog, and the app goes on to the home activity.
        keys("DPAD_CENTER");
        waitFor(MainActivity2.class);
        // Up then center opens the personal centre from home.
        keys("DPAD_UP", "DPAD_CENTER");
        host.settle(3000);
        assertEquals(PersonalCenterActivty.class, host.front().getClass());
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.new_version_flag).getVisibility());
        // Five lefts come first, so the rights that follow start from the same place each run.
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        waitFor(UpgradeActivity.class);
        waitForText("New version 1.1.0 is available.");
        assertTrue(host.report(), host.report().contains("New version 1.1.0 is available. | Upgrade | Later"));
        keys("DPAD_CENTER");
        waitFor(Installer.class);
        assertEquals(Installer.class, host.front().getClass());
        assertEquals(65536, download("upgrade.apk").length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateEntryPressedWhileThePersonalCentresCheckRunsStillAnswers() {
        // This test does not use startWithNewVersion, so the upgrade data keeps its version and
        // only gains a 6000 delay.
        StubServer.start();
        StubServer.reset();
        ((Map<String, Object>) StubServer.data().get("upgrade")).put("delay", 6000);
        host = new TvHost(null);
        host.launch(4000);
        waitFor(MainActivity2.class);
        // Settling here runs the app for 8800 ms of simulated time before the keys are pressed.
        host.settle(8000);
        keys("DPAD_UP", "DPAD_CENTER");
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        // The update entry still opens the upgrade screen, which reports no newer version.
        waitForText("You have the latest version.");
        assertEquals(UpgradeActivity.class, host.front().getClass());
        assertTrue(host.report(), host.report().contains("You have the latest version. | OK"));
    }

    @Test
    public void clearCacheInTheSettingsRemovesTheUpgradeFiles() throws Exception {
        startWithNewVersion("cutAt", 20000);
        keys("DPAD_CENTER");
        waitForText("升级包下载失败 | OK");
        assertTrue(download("upgrade.apk_tmp").exists());
        keys("DPAD_CENTER");
        waitFor(MainActivity2.class);
        keys("DPAD_UP", "DPAD_CENTER");
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        // One right fewer than the update entry lands on a different entry in the personal centre.
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        host.settle(2000);
        // Three downs and center pick an item on the screen that opens. The assertion below then
        // finds the partial upgrade file removed.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        host.settle(1000);
        assertFalse(download("upgrade.apk_tmp").exists());
    }
}
