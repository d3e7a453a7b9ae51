/*
 * Runs the app's activities by hand, holding its own back stack of controllers that is advanced
 * only through settle. settle alternates idling the main looper with followActivities, which turns
 * the intents the app started into new stack entries and winds down the entries whose activity is
 * finishing. A security manager installed by the constructor turns System.exit into an exception
 * that guarded catches and records as exited, after which settle stops. press, report and shoot
 * all work on the visible windows, ordered by roots as the window manager would stack them.
 * Construct a host, call launch, then any of press, settle, recreate, report and shoot, and call
 * close at the end.
 */
package tv.fun.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part of running the app under Robolectric, as a TV would: it launches the launcher
 * activity, starts each activity the app starts (and delivers results when one finishes), presses
 * remote-control keys on the front window, lets the main looper and the app's background threads
 * come to rest, and reports the front activity, the texts shown and a PNG of the screen.
 */
public class TvHost {
    /** Thrown out of System.exit, which the app calls to leave. */
    public static final class ExitCalled extends SecurityException {
    }

    /**
     * One activity on the host's back stack, with the lifecycle state the host has driven it to.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The activity that was front when this one was started, or null for the launcher start;
         * results go back to it.
         */
        final Activity caller;
        /**
         * The intent as the app sent it, handed back to the caller along with the result.
         */
        final Intent intent;
        /**
         * A value of -1 means no result was asked for; finish delivers a result only when this is
         * 0 or more.
         */
        final int requestCode;
        /**
         * This is true between the host's resume and pause calls for this entry, so the entry is
         * never paused twice.
         */
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom of the stack comes first and the front activity is the last element. Finishing
     * activities stay in the list until followActivities removes them.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * The directory that shoot writes into. When it is null, java.io.File resolves the PNG name
     * against the working directory.
     */
    private final File shots;
    /**
     * A counter that prefixes screenshot names so they sort in the order they were taken.
     */
    private int shotCount;
    /**
     * Set by the security manager's checkExit or by guarded. Once it is set, settle does no more
     * work.
     */
    private boolean exited;
    /**
     * The window root that was last given window focus. It is reset to null whenever the windows
     * change, so the next press sends the focus change again.
     */
    private View focusedRoot;
    private Runnable onFrontChange;

    public TvHost(File shots) {
        // The process's first use of the preferences binds them to its application.
        tv.fun.flashcards.util.SharedPrefs.INSTANCE.initPrefs(RuntimeEnvironment.getApplication());
        this.shots = shots;
        if (shots != null) {
            shots.mkdirs();
        }
        // The account provider is only registered when the channel check holds, so other channels
        // run without it.
        if (tv.fun.flashcards.util.DeviceUtil2.isFunChannel()) {
            // A Fun channel's TV has its account service.
            Robolectric.setupContentProvider(com.bestv.ott.contentprovider.AccountProvider.class,
                    "com.bestv.ott.contentprovider.AccountProvider");
        }
                // Every media data source reports a 60,000 ms duration and a preparation delay of
                // 0, so playback prepares without real media.
                ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // This security manager turns the JVM-wide System.exit into an exception rather than
        // ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The flag is set before the exception is thrown, so an exit is recorded even
                // where the exception is caught and swallowed inside the app.
                exited = true;
                throw new ExitCalled();
            }

            // Leaving checkPermission empty lets every other permission check pass, so only exit
            // is changed.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    public void close() {
        // Removes the exit interception for whatever runs after this host; tests call this in
        // finally or @After blocks.
        System.setSecurityManager(null);
    }

    /**
     * Each run of the app on a device is a new process, but Robolectric keeps static state between
     * tests: before each run's application is created (a JVM's first run has nothing to reset), the
     * app's and the SDK's singletons start afresh, as the process's would.
     */
    public static final class NewProcess implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // A non-null instance shows that an earlier run in this JVM has already created the
            // application.
            if (tv.fun.flashcards.ui.FunApplication.getInstance() != null) {
                newProcess();
            }
        }
    }

    /**
     * Puts the listed static and singleton fields back to the values given here, through
     * reflection because they are private. It covers the account SDK, the login helper, the
     * account store, preferences, the player, the file provider cache and the upgrade preferences,
     * so one run's accounts and listeners do not reach the next run.
     */
    private static void newProcess() {
        try {
            set(com.obrilor.sdk.api.FunSdkHelper.class, null, "sHelper", null);
            set(com.obrilor.sdk.internal.task.ISdkInterfaceImpl.class, null, "sImpl", null);
            Class<?> login = tv.fun.flashcards.c.LoginHelper.class;
            Object loginHelper = tv.fun.flashcards.c.LoginHelper.INSTANCE;
            for (String name : new String[] {"mHelper", "mFunAccount", "mUpperCallback", "getmInitCallbackForUI"}) {
                set(login, loginHelper, name, null);
            }
            for (String name : new String[] {"mFunSdkInitSuccess", "mFunLoginSuccess", "mStartReported"}) {
                set(login, loginHelper, name, false);
            }
            set(login, loginHelper, "mAccountId", tv.fun.flashcards.c.LoginHelper.DEFAULT_VISITOR_ACCOUNT_ID);
            set(login, loginHelper, "mToken", "visitor");
            set(login, loginHelper, "plat_type", "funtv");
            Class<?> store = com.obrilor.sdk.internal.UserAccountStore.class;
            Object accounts = com.obrilor.sdk.internal.UserAccountStore.INSTANCE;
            for (String name : new String[] {"accounts", "accountKeys", "userId", "userToken"}) {
                set(store, accounts, name, null);
            }
            set(store, accounts, "oldSdkVer", -1);
            set(store, accounts, "initialized", false);
            set(tv.fun.flashcards.util.ChannelInfo.class, tv.fun.flashcards.util.ChannelInfo.INSTANCE, "dbHelper", null);
            // The player is stopped and its listener list is emptied, so listeners registered by
            // the last run's activities are not called in this one.
            tv.fun.flashcards.util.PronunciationPlayer player = tv.fun.flashcards.util.PronunciationPlayer.INSTANCE;
            player.stop();
            ((List<?>) get(tv.fun.flashcards.util.PronunciationPlayer.class, player, "mListener")).clear();
            set(tv.fun.flashcards.util.SharedPrefs.class, tv.fun.flashcards.util.SharedPrefs.INSTANCE, "sharedPref", null);
            ((java.util.Map<?, ?>) get(android.support.v4.content.FileProvider.class, null, "sCache")).clear();
            set(tv.fun.appupgrade.core.UpgradePrefs.class, null, "instance", null);
            set(tv.fun.flashcards.paysdk.utils.DeviceUtil.class, null, "sChannelNumber", null);
        } catch (ReflectiveOperationException e) {
            // The plugin method cannot throw checked exceptions. A renamed or removed field
            // therefore fails the run here, wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared by that exact class, not inherited ones, and
     * setAccessible opens private fields to get and set.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * For a static field, target is null.
     */
    private static Object get(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        return field(type, name).get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(target, value);
    }

    /** Called each time another activity comes to the front. */
    public void setOnFrontChange(Runnable onFrontChange) {
        this.onFrontChange = onFrontChange;
    }

    public boolean hasExited() {
        return exited;
    }

    /** Starts the app from its launcher entry and lets it run for the given simulated time. */
    public void launch(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        // A TV has no touch screen: its windows start out of touch mode, so views take focus.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package manager picks the launcher activity the manifest declares, and only its
        // class name is copied onto the intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        // With no caller and a request code of -1, the launched activity never returns a result.
        guarded(() -> start(launcher, null, -1));
        settle(millis);
    }

    /**
     * Starts the launcher entry as the next process would (a cold start): the app's activities
     * end, its files and settings stay.
     */
    public void coldStart(long millis) {
        // The activities are only marked as finishing here. The settle(0) below runs one 100 ms
        // step, and its followActivities pauses, stops and destroys them before the new launch.
        for (Entry entry : new ArrayList<>(stack)) {
            entry.controller.get().finish();
        }
        settle(0);
        // The application's launch mode is set before the new launch, on the still-existing
        // application instance.
        tv.fun.flashcards.ui.FunApplication.getInstance().setLaunchMode(1);
        launch(millis);
    }

    /** A caller's pay order through the account SDK, for the account logged in; events receives what its callbacks get. */
    public static void payOrder(java.util.function.Consumer<String> events) {
        UserAccount account = FunSdkHelper.getInstance().funGetDefAccount();
        // When no account is logged in, the order carries a null account name.
        PayOrderData order = new PayOrderData(account == null ? null : account.getAccountName(), "c1", "6.00", "APP-1",
                "1", "Cards", 1, "s1", "Server");
        // Each callback is reduced to a short event string, so a caller can assert on the sequence
        // it receives.
        FunSdkHelper.getInstance().funPayOrder(order, new IFunPayOrderCallback() {
            @Override
            public void onPayOrderSuccess(String sign) {
                events.accept("ordered");
            }

            @Override
            public void onPayOrderFailed(int errCode, String msg) {
                events.accept("order failed " + errCode);
            }

            @Override
            public void onPayOrderCancel(int code) {
                events.accept("cancelled");
            }
        }, new IFunPayResultCallback() {
            @Override
            public void onPaySuccess(String result) {
                events.accept("paid");
            }

            @Override
            public void onPayFailed(int errCode, String msg) {
                events.accept("pay failed");
            }
        });
    }

    public Activity front() {
        // The entry on top may be finishing but not yet removed; followActivities removes it on
        // the next settle.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Presses a key (KEYCODE_ name without the prefix) on the front window, then settles. */
    public void press(String key, long millis) {
        // For example, "DPAD_CENTER" becomes KEYCODE_DPAD_CENTER. An unknown name gives
        // KEYCODE_UNKNOWN, and no key is sent although the host still settles.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        View root = topRoot();
        if (root != null && code != KeyEvent.KEYCODE_UNKNOWN) {
            // The top window is given window focus before the key, as the front window has on a
            // device.
            focus(root);
            long now = SystemClock.uptimeMillis();
            // The down and up events share the same down time, and the up event's time is 50 ms
            // later, so they read as one short press. Each dispatch idles the looper, so the
            // effects of the down event run before the up event.
            guarded(() -> dispatch(root, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0)));
            guarded(() -> dispatch(root, new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0)));
        }
        settle(millis);
    }

    /** Recreates the front activity as a configuration change does (its saved state handed on), then settles. */
    public void recreate(long millis) {
        // If recreating calls System.exit, guarded records it rather than letting the exception
        // out.
        guarded(() -> stack.get(stack.size() - 1).controller.recreate());
        // The recreated activity has a new window, so focus must be sent again on the next press.
        focusedRoot = null;
        settle(millis);
    }

    /** Runs the main looper in 100 ms steps of simulated time, giving background threads real time. */
    public void settle(long millis) {
        // Each step runs 20 rounds of idling plus followActivities, sleeping 5 ms of real time per
        // round so background threads can run. It then moves the clock 100 ms. Because spent runs
        // from 0 to millis inclusive, settle(1000) makes 11 steps and 1100 ms of simulated time,
        // and settle(0) still makes one step.
        for (long spent = 0; spent <= millis && !exited; spent += 100) {
            for (int i = 0; i < 20 && !exited; i++) {
                guarded(() -> shadowOf(Looper.getMainLooper()).idle());
                guarded(this::followActivities);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends settling early and skips the last followActivities call.
                    return;
                }
            }
            guarded(() -> shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)));
        }
        // A last pass picks up activities started or finished by tasks that ran during the final
        // clock advance.
        guarded(this::followActivities);
    }

    /** The front activity's class and the texts shown in all windows, top window last. */
    public String report() {
        StringBuilder out = new StringBuilder();
        Activity front = front();
        out.append("activity: ").append(front == null ? "(none)" : front.getClass().getName()).append('\n');
        for (View root : roots()) {
            // The set keeps the order texts are first met in and drops a repeated text within one
            // window. Tests look for joined runs such as "A | B | C".
            Set<String> texts = new LinkedHashSet<>();
            collect(root, texts);
            out.append("  window ").append(root.getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        return out.toString();
    }

    /** Saves a PNG of the screen (the windows drawn from bottom to top) and returns its file. */
    public File shoot(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Under the TvScreen qualifiers, 1280 by 720 dp at hdpi, this comes to 1920 by 1080
        // pixels.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots()) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            int x = 0;
            int y = 0;
            if (params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
                // A gravity of 0 is taken as centered. For example, with a centered 800-pixel-wide
                // window on a 1920-pixel screen, x is (1920 - 800) / 2 + lp.x, which is 560 +
                // lp.x. Any other horizontal gravity places the window at lp.x.
                int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                        ? (width - root.getWidth()) / 2 + lp.x : lp.x;
                y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                        ? (height - root.getHeight()) / 2 + lp.y : lp.y;
            }
            // Save and restore undo the translation, so each window is drawn from its own origin.
            canvas.save();
            canvas.translate(x, y);
            guarded(() -> root.draw(canvas));
            canvas.restore();
        }
        // The counter is zero-padded to two digits, so the third shot named "home" is saved as
        // 03-home.png.
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private void dispatch(View root, KeyEvent event) {
        ViewRootImpl viewRoot = root.getViewRootImpl();
        // A root that is not attached has no ViewRootImpl, and the event is dropped.
        if (viewRoot != null) {
            viewRoot.dispatchInputEvent(event);
        }
        // Idling runs the work the key posted before the caller sends the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void focus(View root) {
        // The window already has focus, so repeating the callbacks would only send needless focus
        // changes.
        if (root == focusedRoot) {
            return;
        }
        if (focusedRoot != null && focusedRoot.getViewRootImpl() != null) {
            ((ShadowViewRootImpl) Shadow.extract(focusedRoot.getViewRootImpl())).callWindowFocusChanged(false);
        }
        if (root.getViewRootImpl() != null) {
            ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
        }
        focusedRoot = root;
    }

    /**
     * Lists the visible, attached window roots in the order the window manager stacks them, with
     * the top window last. press, report and shoot all use this list.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                roots.add(root);
            }
        }
        // Window order as the window manager stacks them: an activity's dialogs just above the
        // activity's own window, whichever was added first.
        List<View> added = new ArrayList<>(roots);
        // A window's sort key is twice the place of the activity window it belongs to, plus 1 if
        // it is not that activity window itself. For example, with windows added as activity A,
        // activity B, then a dialog of A, the keys are 0, 2 and 1, so the dialog sits between A
        // and B. List.sort is stable, so two dialogs of one activity keep the order they were
        // added.
        roots.sort(java.util.Comparator.comparingInt((View root) -> 2 * baseIndex(added, root) + (isBase(root) ? 0 : 1)));
        return roots;
    }

    /**
     * Only the activity's main window, of type TYPE_BASE_APPLICATION, counts as a base.
     */
    private static boolean isBase(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    /** The place of the activity window that the root belongs to (its own place when none). */
    private static int baseIndex(List<View> added, View root) {
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            // The activity's windows and its dialogs share the same window token, which is how a
            // dialog is matched to its activity.
            android.os.IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            for (int i = 0; i < added.size(); i++) {
                View base = added.get(i);
                if (token != null && isBase(base) && ((WindowManager.LayoutParams) base.getLayoutParams()).token == token) {
                    return i;
                }
            }
        }
        // A window with no token, or whose token matches no activity window, is ranked at its own
        // place in the order it was added.
        return added.indexOf(root);
    }

        /**
         * The top window gets the key presses; this returns null when no window is showing.
         */
        private View topRoot() {
        List<View> roots = roots();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    private static void collect(View view, Set<String> texts) {
        // Both INVISIBLE and GONE views are skipped along with all their children, so hidden text
        // is not reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are trimmed and their line breaks flattened, so each one fits in the
                // report's single line per window; blank texts are skipped.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Starts the activities the app asked for and winds down the ones that finished. */
    private void followActivities() {
        // The front is captured before anything changes, so onFrontChange runs at most once per
        // call, even when several activities start and finish in it.
        Activity before = front();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // The caller is whatever is front when each intent is taken. A second intent drained
            // in the same loop is therefore credited to the activity just started from the first.
            Activity caller = front();
            // The caller's shadow keeps a separate queue of intents started for a result. A null
            // result here means a plain start, and the request code becomes -1.
            ShadowActivity.IntentForResult forResult = caller == null ? null
                    : shadowOf(caller).getNextStartedActivityForResult();
            start(next, caller, forResult == null ? -1 : forResult.requestCode);
        }
        // The loop walks from the top down because finish removes entries; walking upward would
        // skip the entry after each removal.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(entry);
            }
        }
        // A null front, such as after the last activity finishes, does not call the listener.
        if (front() != before && front() != null && onFrontChange != null) {
            onFrontChange.run();
        }
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The app's intent is copied, so resolving a component does not change the intent the app
        // still holds.
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(resolved, 0);
            // An intent that no activity answers is only logged, and the app carries on as if
            // nothing had started.
            if (info == null) {
                System.out.println("host: no activity answers " + intent);
                return;
            }
            resolved.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(resolved.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("host: no class for " + resolved);
            return;
        }
        int flags = intent.getFlags();
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The singleTop case applies both to the intent flag and to the manifest launch mode, and
        // only when the top activity is of the same class and not finishing.
        if (top != null && top.controller.get().getClass() == type && !top.controller.get().isFinishing()
                && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(resolved) == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            // singleTop: the activity on top receives the intent in onNewIntent, as on a device.
            top.controller.newIntent(resolved);
            return;
        }
        // Cleared activities are only marked as finishing here; the next followActivities destroys
        // them. With CLEAR_TOP, the first activity of the class and every activity above it,
        // itself included, are finished, and a new instance is created below.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : new ArrayList<>(stack)) {
                entry.controller.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    for (int j = i; j < stack.size(); j++) {
                        stack.get(j).controller.get().finish();
                    }
                    break;
                }
            }
        }
        // Below may be an activity that is already finishing; it is still paused, as the comment
        // describes.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The front activity pauses before the next one resumes, a finishing one too, as on a device.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, resolved);
        Entry entry = new Entry(controller, caller, intent, requestCode);
        stack.add(entry);
        // The new entry is pushed before onCreate, so an activity the app starts from onCreate
        // finds this one as the front caller.
        controller.create();
        // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
        if (!controller.get().isFinishing()) {
            // topActivityResumed reports that this activity now holds the top-resumed state.
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            entry.resumed = true;
        }
        // A finishing activity below is not stopped here, because finish stops it before
        // destroying it.
        if (below != null && !below.stopped && !below.controller.get().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
        focusedRoot = null;
    }

    /**
     * Reads the manifest launch mode of the resolved component. An unknown component counts as
     * standard (LAUNCH_MULTIPLE).
     */
    private static int launchMode(Intent resolved) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(resolved.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /**
     * The steps follow a device's order: pause the finishing activity, hand its result to the
     * caller, resume the activity below, then stop and destroy the finished one.
     */
    private void finish(Entry entry) {
        Activity activity = entry.controller.get();
        stack.remove(entry);
        boolean wasFront = entry.resumed;
        if (wasFront) {
            entry.controller.pause();
        }
        // The result code is whatever the activity passed to setResult, or the default when it
        // never called it. The result goes only to a caller that asked for one and is not itself
        // finishing.
        if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing()) {
            shadowOf(entry.caller).receiveResult(entry.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        // The activity below resumes only when the finished one was front; finishing an activity
        // that was already paused leaves the stack paused.
        if (wasFront && !stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (!top.controller.get().isFinishing() && !top.resumed) {
                // The activity below was stopped when the finished one started, so it needs
                // restart before resume. Window focus is then given back to it.
                top.controller.restart().resume().windowFocusChanged(true);
                top.resumed = true;
                top.stopped = false;
            }
        }
        (entry.stopped ? entry.controller : entry.controller.stop()).destroy();
        focusedRoot = null;
    }

    /**
     * ExitCalled can arrive as it is or as the cause of a RuntimeException that wraps it. Both
     * count as the app exiting, and any other exception fails the test.
     */
    private void guarded(Runnable step) {
        try {
            step.run();
        } catch (ExitCalled e) {
            exited = true;
        } catch (RuntimeException e) {
            if (e.getCause() instanceof ExitCalled) {
                exited = true;
            } else {
                throw e;
            }
        }
    }
}
