/*
 * Checks that the launcher item list fetched through TaskManager holds the same topic names, in
 * the same order, as the stub server's data. The fetch is asynchronous, so the test polls for up
 * to about five seconds of real time, idling the main looper each round so that anything posted to
 * it runs. A failure callback also ends the wait, and its code then shows up in the assertion
 * message.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.ItemListResponse;
import tv.fun.flashcards.bean.ItemBean;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Test
    public void launcherTaskReadsTheTopicsTheServerServes() throws InterruptedException {
        StubServer.start();
        List<String> names = new ArrayList<>();
        // The task manager needs the application context before the first fetch is made.
        TaskManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        TaskManager.getInstance().fetchItemList(new SimpleRequest("getLauncherV1", ""), new Callback<ItemListResponse>() {
            @Override
            public void onSuccess(ItemListResponse response) {
                for (ItemBean item : response.getItems()) {
                    names.add(item.name);
                }
            }

            @Override
            public void onFailure(int what, String msg) {
                // A failure adds a marker string, so the wait loop stops and the mismatch names
                // the error code.
                names.add("failure " + what);
            }
        });
        // There are at most 100 rounds of 50 ms real sleep, about 5 s in all, and the loop stops
        // at the first callback. If no callback arrives, names stays empty and the assertion fails
        // against the served list.
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> served = new ArrayList<>();
        // The expected names are read straight from the stub's "topics" list, in its order, so the
        // test follows whatever data the stub serves.
        for (Object topic : (List<?>) StubServer.data().get("topics")) {
            served.add((String) ((Map<?, ?>) topic).get("name"));
        }
        assertEquals(served, names);
    }
}
