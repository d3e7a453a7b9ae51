/*
 * Robolectric tests that drive the app and its account SDK against StubServer. Each test begins in
 * coldStart, which starts and resets the stub server and makes a fresh TvHost that launches once.
 * The tests then press D-pad keys and type through the helpers at the bottom, which encode the
 * focus paths of the SDK screens, and they let simulated time pass with settle. They assert on the
 * front activity, on LoginHelper's account, on toasts, on report text and on which stub endpoints
 * were requested and how often. Tests that reach the pay screen leave it at the end so that its
 * order polling stops.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubServer.count;
import static stubs.server.StubServer.requested;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.internal.ui.BaseActivity;
import com.obrilor.sdk.internal.ui.PayQrCodeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.ui.MainActivity2;
import tv.fun.flashcards.ui.StartActivity;

/**
 * The account SDK's jobs from the start: visitor login at a cold start, the warm start's chooser,
 * the SDK's login and register screens, and its pay order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class AccountTest {
    /** A phone account of data.json (sdk.accounts). */
    private static final String PHONE = "13912345678";
    /**
     * PASSWORD belongs to PHONE. "135790" is used as the wrong password, and "111222" is the one
     * set by password reset.
     */
    private static final String PASSWORD = "246810";

    /**
     * A new host is built for each test and closed in close.
     */
    private TvHost host;

    @Before
    public void coldStart() {
        // The server is started and then reset before every launch, so the endpoint counts and
        // orders of one test don't reach the next.
        StubServer.start();
        StubServer.reset();
        host = new TvHost(null);
        // The cold launch gets 8000 where the later launches get 1000, and
        // coldStartLogsInAsVisitor checks the visitor login as soon as this returns.
        host.launch(8000);
    }

    @After
    public void close() {
        // Closing the host lets the next test's new TvHost begin from a cold start.
        host.close();
    }

    @Test
    public void coldStartLogsInAsVisitor() {
        assertEquals(MainActivity2.class, host.front().getClass());
        assertTrue(LoginHelper.INSTANCE.isFunLoginSuccess());
        // User type 0 is the visitor account, while the phone login in
        // loginScreenLogsInARegisteredPhone gives type 1.
        assertEquals(0, LoginHelper.INSTANCE.getFunAccount().getFunUserType());
        assertFalse(LoginHelper.INSTANCE.isDefaultAccountId());
        // All three calls must have reached the server: the key, the MAC registration and the
        // login.
        assertTrue(requested("/app/v1/key") && requested("/app/v1/mac/register") && requested("/app/v1/account/login"));
    }

    @Test
    public void warmStartChooserLearnsWithTheDeviceAccount() {
        // A second launch in the same test is a warm start, so StartActivity's chooser shows
        // instead of MainActivity2.
        host.launch(1000);
        assertEquals(StartActivity.class, host.front().getClass());
        // The page behind the buttons scrolls down by itself while the chooser shows, and no longer after.
        android.view.View page = host.front().findViewById(tv.fun.flashcards.R.id.scroll);
        assertTrue(page.getScrollY() > 0);
        // The login count is read before choosing, so the assertion below requires exactly one new
        // login request.
        int logins = count("/app/v1/account/login");
        // UP then CENTER picks the top chooser button, the device account, while openLogin's UP,
        // DOWN, CENTER picks the next one.
        keys("DPAD_UP", "DPAD_CENTER");
        host.settle(2000);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals(logins + 1, count("/app/v1/account/login"));
        // The same page view is kept after the chooser goes, and an unchanged scroll a second
        // later shows its scrolling stopped.
        int scrolled = page.getScrollY();
        host.settle(1000);
        assertEquals(scrolled, page.getScrollY());
    }

    @Test
    public void loginScreenLogsInARegisteredPhone() {
        openLogin();
        logIn(PHONE, PASSWORD);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals(PHONE, LoginHelper.INSTANCE.getFunAccount().getFunUserName());
        assertEquals(1, LoginHelper.INSTANCE.getFunAccount().getFunUserType());
    }

    @Test
    public void storedPhoneAccountLogsInAgainWithItsToken() {
        openLogin();
        logIn(PHONE, PASSWORD);
        int logins = count("/app/v1/account/login");
        List<String> results = new ArrayList<>();
        // tryLogin runs on the activity's UI thread, and each callback appends a distinct string,
        // so the assertion below tells success, failure and cancel apart.
        host.front().runOnUiThread(() -> LoginHelper.INSTANCE.tryLogin(new IFunLoginCallback() {
            @Override
            public void onLoginSuccess(GameAccount account) {
                results.add(account.getFunUserName());
            }

            @Override
            public void onLoginFailed(int errCode, String msg) {
                results.add("failed " + errCode);
            }

            @Override
            public void onLoginCancel(int code) {
                results.add("cancelled");
            }
        }));
        host.settle(2000);
        // No login screen: the stored token logged the phone in.
        assertEquals("[" + PHONE + "]", results.toString());
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals(logins + 1, count("/app/v1/account/login"));
    }

    @Test
    public void loginScreenRefusesAWrongPasswordAndAnUnknownPhone() {
        openLogin();
        logIn(PHONE, "135790");
        // A refused login leaves the SDK screen in front, so it is finished before openLogin
        // launches again.
        assertEquals(BaseActivity.class, host.front().getClass());
        assertEquals(text(R.string.toast_login_failed_incorrect_pwd), ShadowToast.getTextOfLatestToast());
        host.front().finish();
        openLogin();
        logIn("13700000000", PASSWORD);
        assertEquals(text(R.string.toast_login_failed_unregister), ShadowToast.getTextOfLatestToast());
        // After both refusals the account is still the visitor's.
        assertEquals(0, LoginHelper.INSTANCE.getFunAccount().getFunUserType());
    }

    @Test
    public void registerWithTheIssuedCodeThenLogIn() {
        openLogin();
        // From the phone field, three DOWNs and a LEFT reach the register link.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.report().contains(text(R.string.label_account_register)));
        requestCode("13800001234");
        // The resend countdown text shows that requestCode got a code issued.
        assertTrue(host.report().contains("s to send again"));
        // The code the server sent: the phone's last four digits reversed.
        type("4321");
        keys("DPAD_DOWN");
        type("123456");
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        // Registration returns to the login screen with the new phone filled in, so only the
        // password and Log in follow.
        assertTrue(host.report().contains("13800001234"));
        keys("DPAD_DOWN");
        type("123456");
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        assertEquals(MainActivity2.class, host.front().getClass());
        assertEquals("13800001234", LoginHelper.INSTANCE.getFunAccount().getFunUserName());
    }

    @Test
    public void registerRefusesAWrongCodeAndARegisteredPhone() {
        openLogin();
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        requestCode("13800001234");
        // "1234" is the phone's last four digits not reversed, so it is not the issued "4321".
        type("1234");
        keys("DPAD_DOWN");
        type("123456");
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        assertEquals(text(R.string.toast_register_failed_code_err), ShadowToast.getTextOfLatestToast());
        host.front().finish();
        openLogin();
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        // Code requests are counted first, so the assertion below proves the registered phone
        // caused none.
        int codes = count("/app/v1/phone/funcode");
        requestCode(PHONE);
        // A registered phone gets no code: the button refuses it.
        assertEquals(text(R.string.tips_phone_registered).substring(1), ShadowToast.getTextOfLatestToast());
        assertEquals(codes, count("/app/v1/phone/funcode"));
    }

    @Test
    public void findPasswordSetsANewPassword() {
        openLogin();
        // The phone is typed before going to find-password, and logIn(null, ...) later relies on
        // it still being in the field.
        type(PHONE);
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.report().contains(text(R.string.label_find_pwd)));
        keys("DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(requested("/app/v1/phone/sendcode"));
        type("8765");
        keys("DPAD_DOWN");
        type("111222");
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
        assertEquals(text(R.string.toast_reset_password_success), ShadowToast.getTextOfLatestToast());
        logIn(null, "111222");
        assertEquals(MainActivity2.class, host.front().getClass());
    }

    @Test
    public void visitorBindsAPhoneBeforePaying() {
        List<String> results = new ArrayList<>();
        // payOrder passes each order result string to the list, and the tests compare the whole
        // list.
        TvHost.payOrder(results::add);
        host.settle(2000);
        // On the visitor prompt, LEFT then CENTER chooses binding a phone, while LEFT, RIGHT,
        // CENTER in the next tests chooses "Pay now".
        keys("DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.report().contains(text(R.string.label_account_bound)));
        requestCode("13600005678");
        type("8765");
        keys("DPAD_DOWN");
        type("135790");
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(3000);
        // Binding moved the MAC account to the phone before the QR code showed.
        assertTrue(requested("/app/v1/mac/transfer/phone"));
        assertNotNull(((ImageView) host.front().findViewById(R.id.pay_qrcode)).getDrawable());
        assertEquals("[ordered]", results.toString());
        // Leaving ends the order's polling, which would otherwise go on into the next tests.
        keys("BACK", "DPAD_LEFT", "DPAD_CENTER");
        assertEquals(MainActivity2.class, host.front().getClass());
    }

    @Test
    public void payOrderShowsTheQrCodeAndStaysPendingUntilPaid() {
        List<String> results = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver records the completed broadcast's result extra, and the final list shows
        // that it arrives only after funOnPayOrderCompleted.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add("completed " + intent.getBooleanExtra("result", false));
            }
        }, new IntentFilter("com.obrilor.sdk.ACTION_PAY_COMPLETED"));
        TvHost.payOrder(results::add);
        host.settle(2000);
        // A visitor is asked to bind a phone first; "Pay now" goes on to the QR code.
        assertEquals(BaseActivity.class, host.front().getClass());
        assertTrue(host.report().contains(text(R.string.phone_bound_btn2)));
        keys("DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        host.settle(3000);
        assertNotNull(((ImageView) host.front().findViewById(R.id.pay_qrcode)).getDrawable());
        // Twelve seconds is enough for the 5 s poll to query the status at least once while the
        // order stays pending.
        host.settle(12_000);
        assertTrue(requested("/app/v1/sdk/pay/status"));
        assertEquals("[ordered]", results.toString());
        // Marking the order paid makes a later poll report it, which adds "paid".
        assertTrue(StubServer.markOrderPaid("APP-1"));
        host.settle(6000);
        assertEquals("[ordered, paid]", results.toString());
        // MENU shows the agreement; BACK asks before leaving, and leaving cancels the order.
        keys("MENU");
        assertTrue(host.report().contains("Payment service agreement"));
        // The first BACK closes the agreement and the second asks before leaving.
        keys("BACK", "BACK");
        assertTrue(host.report().contains(text(R.string.content_pay_comfirm_exitdlg)));
        keys("DPAD_LEFT", "DPAD_CENTER");
        assertEquals(MainActivity2.class, host.front().getClass());
        FunSdkHelper.getInstance().funOnPayOrderCompleted(true);
        host.settle(500);
        // Leaving adds "cancelled" before the SDK call sends the completed broadcast.
        assertEquals("[ordered, paid, cancelled, completed true]", results.toString());
    }

    @Test
    public void anotherGatewaysTabOrdersAgainButPollsTheOrderOnce() {
        List<String> results = new ArrayList<>();
        TvHost.payOrder(results::add);
        host.settle(2000);
        keys("DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        host.settle(3000);
        int polls = count("/app/v1/sdk/pay/status");
        long start = android.os.SystemClock.uptimeMillis();
        // RIGHT moves to another gateway tab, which places a second order, so "ordered" appears
        // twice.
        keys("DPAD_RIGHT");
        host.settle(12_000);
        assertEquals("[ordered, ordered]", results.toString());
        // One poll every 5 s, not one more for each order. The seconds are the app's clock's: it runs
        // ahead of the host's steps while surface threads left from earlier tests sleep on it.
        long seconds = (android.os.SystemClock.uptimeMillis() - start) / 1000;
        int polled = count("/app/v1/sdk/pay/status") - polls;
        // The limit allows one poll per 5 s plus one; for 13 s, polled must be at most 13/5 + 1 =
        // 3.
        assertTrue(polled + " polls in " + seconds + " s", polled <= seconds / 5 + 1);
    }

    @Test
    public void thePayScreenOutlivesAConfigurationChange() {
        TvHost.payOrder(result -> { });
        host.settle(2000);
        // The first recreate happens on the phone prompt, before the QR code. The second at 849
        // happens while it polls.
        host.recreate(2000);
        keys("DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        host.settle(3000);
        PayQrCodeFragment shown = (PayQrCodeFragment) ((BaseActivity) host.front()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(shown.getPolling());
        host.recreate(3000);
        // The screen starts over with the same order, the phone prompt, then its QR code; the one replaced stops polling.
        assertFalse(shown.getPolling());
        keys("DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        host.settle(3000);
        assertNotNull(((ImageView) host.front().findViewById(R.id.pay_qrcode)).getDrawable());
        // No loading dialog of a replaced screen is left over it: BACK and "leave" take it home.
        keys("BACK", "DPAD_LEFT", "DPAD_CENTER");
        assertEquals(MainActivity2.class, host.front().getClass());
    }

    private void openLogin() {
        host.launch(1000);
        keys("DPAD_UP", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(BaseActivity.class, host.front().getClass());
    }

    /** On the login screen (focus on the phone field): phone (null keeps it), password, Log in. */
    private void logIn(String phone, String password) {
        // A null phone skips typing and keeps whatever the field holds.
        if (phone != null) {
            type(phone);
        }
        keys("DPAD_DOWN");
        type(password);
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(2000);
    }

    /** On the register screen: the phone on the dial pad (1-6 over 7, 8, 9, 0), then "Get code". */
    private void requestCode(String phone) {
        keys("DPAD_LEFT");
        int row = 0;
        int col = 0;
        for (char c : phone.toCharArray()) {
            // Row 0 holds 1-6 in columns 0-5, and row 1 holds 7, 8, 9, 0 in columns 0-3, so '0'
            // maps to column 3 and '8' to column 1.
            int r = c >= '1' && c <= '6' ? 0 : 1;
            int k = r == 0 ? c - '1' : c == '0' ? 3 : c - '7';
            if (r != row) {
                // Row 1 has only four keys, so before changing rows the focus steps back to column
                // 3 or less. For example, after '6' at column 5 it goes left twice, then down,
                // then left three times more for '7'.
                for (; col > 3; col--) {
                    keys("DPAD_LEFT");
                }
                keys(r > row ? "DPAD_DOWN" : "DPAD_UP");
                row = r;
            }
            for (; col < k; col++) {
                keys("DPAD_RIGHT");
            }
            for (; col > k; col--) {
                keys("DPAD_LEFT");
            }
            keys("DPAD_CENTER");
        }
        host.settle(1000);
        // Ending on the top row means stepping to column 3 or less and going down first, so that
        // the DOWN, CENTER below always start from row 1 and reach "Get code".
        if (row == 0) {
            for (; col > 3; col--) {
                keys("DPAD_LEFT");
            }
            keys("DPAD_DOWN");
        }
        keys("DPAD_DOWN", "DPAD_CENTER");
        host.settle(1000);
    }

    private void keys(String... keys) {
        for (String key : keys) {
            // Navigation keys are pressed with 200 and typed characters with 50.
            host.press(key, 200);
        }
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Each character is pressed as its own key, so "4321" is four presses.
            host.press(String.valueOf(c), 50);
        }
    }

    private static String text(int id) {
        // Expected texts come from the app's resources, so the assertions track the strings rather
        // than copies of them.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
