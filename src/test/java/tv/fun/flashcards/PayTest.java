/*
 * Robolectric tests of paying for a locked package or an up-package, started from the category
 * grid through LearnTest's helpers. On the default channel they check the QR pay screen, its order
 * status polling, push messages that end a pay, and the menu and leave dialogs. The stub server
 * records each order code, and markOrderPaid lets a later poll or push see the order as paid. The
 * brand-channel test rewrites the app's channel metadata and clears DeviceUtil's cached channel by
 * reflection, so the new channel routes the pay to PayActivity.
 */
package tv.fun.flashcards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.fun.flashcards.LearnTest.TO_MORE;
import static tv.fun.flashcards.LearnTest.TO_WILD;
import static tv.fun.flashcards.LearnTest.openTopic;
import static tv.fun.flashcards.LearnTest.press;
import static tv.fun.flashcards.LearnTest.toastText;
import static stubs.server.StubServer.requested;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import tv.fun.flashcards.paysdk.ui.PayActivity;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;
import tv.fun.flashcards.ui.CardListActivity;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.PayQrCodeActivity;
import tv.fun.flashcards.ui.UpPackageActivity;

/**
 * Paying (jobs 13, 14): the QR pay screen on the default channel, the brand pay screen on a brand
 * channel. Every pay starts from the unlock dialog of Wild animals (6.00) or the up-package list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
public class PayTest {
    /** The QR screen polls every 10 s. */
    static final long POLL = 12_000;

    /**
     * Set by each test and closed after it when present.
     */
    TvHost host;

    @After
    public void close() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Gives access to the private static field DeviceUtil keeps the channel in; set(null, null)
     * writes it as a static field.
     */
    static Field channelCache() throws Exception {
        Field f = DeviceUtil.class.getDeclaredField("sChannelNumber");
        f.setAccessible(true);
        return f;
    }

    /** Opens the QR screen with the RMB button of Wild animals' unlock dialog. */
    static TvHost openQrPay() {
        // CENTER on Wild animals opens its unlock dialog, LEFT puts focus on the RMB button, and
        // CENTER opens the QR screen.
        TvHost host = openTopic();
        press(host, TO_WILD);
        press(host, "DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.report(), host.front() instanceof PayQrCodeActivity);
        return host;
    }

    static Drawable qrCode(TvHost host) {
        return ((ImageView) host.front().findViewById(R.id.pay_qrcode)).getDrawable();
    }

    /**
     * The most recent order the server recorded; with no order yet, get(-1) throws.
     */
    static String lastOrder() {
        List<String> codes = StubServer.orderCodes();
        return codes.get(codes.size() - 1);
    }

    @Test
    public void qrPayShowsATabPerGatewayAndTheQrOfTheChosenOne() {
        host = openQrPay();
        assertTrue(requested("/api/children/pay/order"));
        String shown = host.report();
        assertTrue(shown, shown.contains("Alipay") && shown.contains("WeChat") && shown.contains("Amount: 6.00"));
        Drawable alipay = qrCode(host);
        assertTrue(alipay instanceof BitmapDrawable);
        // the second gateway has no pay URL yet: it is asked for (pay/consume) and its own QR shows
        press(host, "DPAD_RIGHT");
        assertTrue(requested("/api/children/pay/consume"));
        Drawable wechat = qrCode(host);
        assertNotNull(wechat);
        // Different bitmaps show that the QR was drawn again for the second gateway.
        assertNotSame(((BitmapDrawable) alipay).getBitmap(), ((BitmapDrawable) wechat).getBitmap());
    }

    @Test
    public void unpaidOrderStaysOpenAndLockedAndAPaidOneUnlocks() {
        host = openQrPay();
        // One POLL is long enough for at least one status request; an unpaid answer must keep the
        // screen open with no success toast.
        host.settle(POLL);
        assertTrue(requested("/api/children/pay/orderStatus"));
        assertTrue(host.front() instanceof PayQrCodeActivity);
        assertFalse(toastText().contains("Payment succeeded"));
        // Asserted true for the order just placed, before the next poll reads its new status.
        assertTrue(StubServer.markOrderPaid(lastOrder()));
        host.settle(POLL);
        assertTrue(toastText(), toastText().contains("Payment succeeded"));
        assertTrue(host.front() instanceof CategoryActivity);
        // Back on the grid, the price must be gone and Wild animals must open its cards.
        assertFalse(host.report().contains("Buy for ¥6.00"));
        press(host, TO_WILD);
        press(host, "DPAD_CENTER");
        assertTrue(host.front() instanceof CardListActivity);
    }

    @Test
    public void pushMessageOfThisOrderEndsThePayAtOnce() {
        host = openQrPay();
        Application app = RuntimeEnvironment.getApplication();
        // Both pushes share the action and message type; only the order code in the body differs.
        Intent push = new Intent("tv.fun.pushcenter.PUSH_MESSAGE").putExtra("messageType", 12200027);
        // A push naming another order must leave the pay screen open.
        app.sendBroadcast(new Intent(push).putExtra("body", "{\"orderCode\":\"other\",\"status\":2}"));
        host.settle(2000);
        assertTrue(host.front() instanceof PayQrCodeActivity);
        app.sendBroadcast(new Intent(push).putExtra("body", "{\"orderCode\":\"" + lastOrder() + "\",\"status\":2}"));
        host.settle(3000);
        assertTrue(toastText(), toastText().contains("Payment succeeded"));
        assertTrue(host.front() instanceof CategoryActivity);
    }

    @Test
    public void menuShowsTheAgreementAndLeavingAsksFirstAndKeepsTheLock() {
        host = openQrPay();
        // MENU shows the service agreement, and the first BACK closes only that.
        press(host, "MENU");
        assertTrue(host.report(), host.report().contains("Service agreement"));
        press(host, "BACK");
        assertFalse(host.report().contains("Service agreement"));
        // The second BACK asks before leaving; LEFT then CENTER confirms it.
        press(host, "BACK");
        assertTrue(host.report(), host.report().contains("Leave the payment?"));
        press(host, "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(host.front() instanceof CategoryActivity);
        // Leaving without paying keeps the package locked.
        assertTrue(host.report(), host.report().contains("Buy for ¥6.00"));
    }

    @Test
    public void paidUpPackageUnlocksItsPackagesAndShowsBought() {
        host = openTopic();
        press(host, TO_MORE);
        // The first CENTER opens the up-package list, and the second picks its first pack to pay
        // for.
        press(host, "DPAD_CENTER", "DPAD_CENTER");
        assertTrue(host.front() instanceof PayQrCodeActivity);
        assertTrue(StubServer.markOrderPaid(lastOrder()));
        host.settle(POLL);
        assertTrue(host.front() instanceof UpPackageActivity);
        assertTrue(host.report(), host.report().contains("Bought"));
        // Picking a pack already bought only toasts and stays on the list.
        press(host, "DPAD_CENTER");
        assertTrue(toastText(), toastText().contains("already bought"));
        assertTrue(host.front() instanceof UpPackageActivity);
        // Back on the grid, the paid pack has unlocked Wild animals.
        press(host, "BACK");
        press(host, TO_WILD);
        press(host, "DPAD_CENTER");
        assertTrue(host.front() instanceof CardListActivity);
    }

    @Test
    public void brandChannelPaysThroughPayActivityWhichReportsTheUnpaidAnswer() throws Exception {
        host = openTopic();
        // the app as built for channel 2101 (a brand with its own billing service)
        Application app = RuntimeEnvironment.getApplication();
        // The channel metadata is changed in the installed package info, the place the app reads
        // it from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("UMENG_CHANNEL", 2101);
        // Clears the cached channel so the value read before this change does not hide it.
        channelCache().set(null, null);
        List<Class<?>> fronts = new ArrayList<>();
        // Every front activity is recorded, since PayActivity may be gone again before the check.
        host.setOnFrontChange(() -> fronts.add(host.front().getClass()));
        press(host, TO_WILD);
        press(host, "DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(fronts.toString(), fronts.contains(PayActivity.class));
        assertTrue(requested("/api/children/pay/sdk/order"));
        // The server answers the brand pay as unpaid: a failure toast, a return to the grid, and a
        // package still locked.
        host.settle(2000);
        assertTrue(toastText(), toastText().contains("Payment failed"));
        assertTrue(host.front() instanceof CategoryActivity);
        assertTrue(host.report(), host.report().contains("Buy for ¥6.00"));
    }
}
