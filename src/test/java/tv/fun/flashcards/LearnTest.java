package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubServer.requested;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.StubServer;
import tv.fun.flashcards.ui.CardListActivity;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.MainActivity2;
import tv.fun.flashcards.ui.PayQrCodeActivity;
import tv.fun.flashcards.ui.UpPackageActivity;

/**
 * Category screen (jobs 7-9): the grid of a topic, unlocking a package with stars, up-packages.
 * The grid of topic 1 (stand-in data): row "Start here" with Farm animals (open) and Wild animals
 * (locked, 5 stars or 6.00), row "More animals" with Sea animals (stars only, 50) and Birds (RMB only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class LearnTest {
    /**
     * UP twice puts focus on "More packages" whether or not the first-run helper is up (its first key
     * only closes it); DOWN from there is Wild animals.
     */
    static final String[] TO_MORE = {"DPAD_UP", "DPAD_UP"};
    static final String[] TO_WILD = {"DPAD_UP", "DPAD_UP", "DPAD_DOWN"};

    TvHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Resets the server, then opens topic 1 from the start (openTopic2). */
    static TvHost openTopic() {
        StubServer.start();
        StubServer.reset();
        return openTopic2();
    }

    static void press(TvHost host, String... keys) {
        for (String key : keys) {
            host.press(key, 1500);
        }
    }

    /** The stars of the app's account (the last one its requests name), asked as the personal centre does. */
    static int serverStars() throws Exception {
        String account = "";
        for (String request : StubServer.requests()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]account_id=(\\d+)").matcher(request);
            account = m.find() ? m.group(1) : account;
        }
        try (InputStream in = new URL("http://api.example/api/children/personalCenter/getData?account_id=" + account).openStream()) {
            Map<?, ?> reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return Integer.parseInt(String.valueOf(((Map<?, ?>) reply.get("data")).get("score")));
        }
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        StringBuilder out = new StringBuilder();
        if (toast != null) {
            texts(toast.getView(), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void topicShowsItsGridWithTheHelperAndBackLeavesForHome() {
        StubServer.start();
        StubServer.reset();
        host = launchHome();
        Activity home = host.front();
        open(host, 258);
        assertTrue(host.front() instanceof CategoryActivity);
        assertTrue(requested("/api/children/topic/getDetail?") && requested("topicId=1"));
        String shown = host.report();
        assertTrue(shown, shown.contains("Farm animals") && shown.contains("Wild animals") && shown.contains("Birds"));
        assertTrue(shown, shown.contains("press OK to open it"));
        press(host, "DPAD_DOWN");
        assertFalse(host.report().contains("press OK to open it"));
        // opened from home (source 258): BACK just closes the grid
        press(host, "BACK");
        assertSame(home, host.front());
    }

    @Test
    public void openedWithoutASourceBackStartsHomeAnew() {
        StubServer.start();
        StubServer.reset();
        host = launchHome();
        Activity home = host.front();
        open(host, 0);
        press(host, "BACK");
        assertTrue(host.front() instanceof MainActivity2);
        assertNotSame(home, host.front());
    }

    @Test
    public void openPackageOpensItsCards() {
        host = openTopic();
        press(host, TO_WILD);
        press(host, "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.front() instanceof CardListActivity);
        assertEquals("101", host.front().getIntent().getStringExtra("packageid"));
    }

    @Test
    public void enoughStarsUnlockThePackage() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Birds costs more stars than are left after the unlock
        Map<String, Object> birds = (Map<String, Object>) ((Map<String, Object>) StubServer.data().get("packages")).get("104");
        birds.put("payType", "3");
        birds.put("stars", 16);
        host = openTopic2();
        press(host, TO_WILD);
        press(host, "DPAD_CENTER");
        assertTrue(host.report(), host.report().contains("Unlock with 5 stars"));
        // LEFT leaves focus on the first button (RMB), RIGHT is the star button
        press(host, "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(requested("/api/children/star/consume"));
        assertEquals(15, serverStars());
        assertFalse(host.report().contains("Unlock with 5 stars"));
        // the stars shown are those the unlock left
        press(host, TO_WILD);
        press(host, "DPAD_DOWN", "DPAD_CENTER", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        String shown = host.report();
        assertTrue(shown, shown.contains("Not enough stars") && shown.contains("× 15"));
        press(host, "BACK", "BACK");
        // the grid opened again shows the package open (under the host no grid view takes focus after that dialog)
        open(host, 258);
        press(host, TO_WILD);
        press(host, "DPAD_CENTER");
        assertTrue(host.front() instanceof CardListActivity);
        assertEquals("102", host.front().getIntent().getStringExtra("packageid"));
    }

    @Test
    public void tooFewStarsShowStarNotEnoughWhoseButtonPays() throws Exception {
        StubServer.start();
        StubServer.reset();
        ((Map<String, Object>) StubServer.data().get("account")).put("initialStars", 2);
        host = openTopic2();
        press(host, TO_WILD);
        press(host, "DPAD_CENTER", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        String shown = host.report();
        assertTrue(shown, shown.contains("Not enough stars") && shown.contains("Buy for ¥6.00") && shown.contains("× 2"));
        assertFalse(shown, shown.contains("Unlock with 5 stars"));
        assertEquals(2, serverStars());
        press(host, "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.front() instanceof PayQrCodeActivity);
        assertEquals(102, host.front().getIntent().getIntExtra("packageId", 0));
    }

    @Test
    public void payTypeChoosesTheButtonsAndStarOnlyWithTooFewStarsOnlyToasts() throws Exception {
        host = openTopic();
        press(host, TO_WILD);
        press(host, "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        // Sea animals is stars only (payType 2)
        assertTrue(host.report(), host.report().contains("Unlock with 50 stars") && !host.report().contains("Buy for"));
        press(host, "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(toastText(), toastText().contains("Not enough stars"));
        String shown = host.report();
        assertFalse(shown, shown.contains("Unlock with 50 stars") || shown.contains("Your stars"));
        assertEquals(20, serverStars());
        // Birds, next to it, is RMB only (payType 1)
        press(host, "DPAD_RIGHT", "DPAD_CENTER");
        shown = host.report();
        assertTrue(shown, shown.contains("Birds that fly.") && shown.contains("Buy for ¥3.00"));
        assertFalse(shown, shown.contains("Unlock with"));
    }

    @Test
    public void upPackagesListTheTopicsPacksAndAPickPays() {
        host = openTopic();
        press(host, TO_MORE);
        press(host, "DPAD_CENTER");
        assertTrue(host.front() instanceof UpPackageActivity);
        assertTrue(requested("/api/children/topic/getUpPackage?") && requested("topicId=1"));
        String shown = host.report();
        assertTrue(shown, shown.contains("All animals") && shown.contains("Wild and sea"));
        press(host, "DPAD_CENTER");
        assertTrue(host.front() instanceof PayQrCodeActivity);
        assertEquals(2, host.front().getIntent().getIntExtra("from", 0));
        assertEquals(901, host.front().getIntent().getIntExtra("packageId", 0));
        assertTrue(requested("/api/children/pay/packOrder"));
    }

    @Test
    public void unlockDialogOpensTheUpPackagesOfTheSameTopic() {
        host = openTopic();
        press(host, TO_WILD);
        press(host, "DPAD_CENTER", "DPAD_LEFT", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.front() instanceof UpPackageActivity);
        assertTrue(host.report().contains("All animals"));
    }

    /** Starts the app to its home screen, then opens topic 1 the way home's OK on a topic does. */
    static TvHost openTopic2() {
        TvHost host = launchHome();
        open(host, 258);
        return host;
    }

    static TvHost launchHome() {
        TvHost host = new TvHost(null);
        host.launch(10_000);
        assertTrue(host.front() instanceof MainActivity2);
        return host;
    }

    /** Opens topic 1 from the front screen with the given source extra (0: none). */
    static void open(TvHost host, int source) {
        Intent intent = new Intent().setClass(host.front(), CategoryActivity.class)
                .putExtra("topicid", "1").putExtra("name", "Animals");
        if (source != 0) {
            intent.putExtra("source", source);
        }
        host.front().startActivity(intent);
        host.settle(3000);
    }
}
