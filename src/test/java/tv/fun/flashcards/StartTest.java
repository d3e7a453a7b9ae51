/*
 * Cold-starts the app under the TV screen qualifiers and records the class of each activity that
 * comes to the front. It asserts that the splash activity is followed by the home activity, with
 * no other front change in about ten seconds of simulated time. The host is closed in a finally
 * block, so its security manager is removed even when launch throws.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;
import tv.fun.flashcards.ui.AdvertiseActivity;
import tv.fun.flashcards.ui.MainActivity2;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class StartTest {
    @Test
    public void coldStartPassesTheSplashAndReachesHome() {
        StubServer.start();
        TvHost host = new TvHost(null);
        List<Class<?>> fronts = new ArrayList<>();
        host.setOnFrontChange(() -> fronts.add(host.front().getClass()));
        try {
            host.launch(10_000);
        } finally {
            host.close();
        }
        assertEquals(Arrays.asList(AdvertiseActivity.class, MainActivity2.class), fronts);
    }
}
