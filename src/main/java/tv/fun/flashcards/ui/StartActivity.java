/*
 * Start screen with two entry buttons over a ScrollView that scrolls in an endless loop. When no
 * device id is available, the first button goes straight to MainActivity2. Otherwise it starts a
 * visitor login through LoginHelper, while the second button starts an account login. Both logins
 * report to loginCallback, which on success reports the recorded loginType and opens
 * MainActivity2. A Timer moves the scroll position on its own thread, posts each step to the UI
 * thread and is cancelled in onDestroy.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import java.util.Timer;
import java.util.TimerTask;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.d.NetworkListener.NetworkState;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.FunToast;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = StartActivity.class.getSimpleName();

    private ScrollView scrollView;
    private Timer scrollTimer = null;
    /**
     * Read through the application instance because field initializers run before the activity is
     * attached to a context.
     */
    private int scrollRange = FunApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dimen_1050px);
    /**
     * At one pixel every 30 ms, a range of R pixels takes R × 30 ms per loop, e.g. 1050 px takes
     * about 31.5 s.
     */
    private int scrollStep = 1;
    private int scrollOffset = 0;

    private BackgroundSurfaceView backgroundView;
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        inflateOfflineView();
        inflateProgressView();
    }

    private void inflateOfflineView() {
        if (TextUtils.isEmpty(AppUtils.getDeviceId())) {
            ImageView imgView = (ImageView) findViewById(R.id.btn_start);
            // The tag is a resource id boxed as an Integer, and onClick switches on it after
            // casting.
            imgView.setTag(R.id.start_visitor);
            imgView.setImageResource(R.drawable.start_btn_visitor);
            imgView.setOnClickListener(this);
        } else {
            ImageView imgView = (ImageView) findViewById(R.id.btn_start);
            imgView.setTag(R.id.start_mac_learn);
            imgView.setImageResource(R.drawable.start_btn_text1);
            imgView.setOnClickListener(this);
        }

        ImageView imgView = (ImageView) findViewById(R.id.btn_register);
        imgView.setTag(R.id.start_login_register);
        imgView.setImageResource(R.drawable.start_btn_text2);
        imgView.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scroll);
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    private void inflateProgressView() {
        // Cancels any earlier timer so that two timers never advance the same offset.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        // 每30毫秒滚动一步，滚到末尾后回到起点
        scrollTimer = new Timer();
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scrollOffset += scrollStep;
                // The offset wraps to 0 on reaching scrollRange: with a range of 1050 it goes
                // 1048, 1049, then 0.
                if (scrollOffset >= scrollRange) {
                    scrollOffset = 0;
                }
                // ScrollView may only be touched on the UI thread, so each step is posted there.
                // The runnable reads scrollOffset when it runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollOffset);
                    }
                });
            }
        }, 30, 30);
    }

    /**
     * Opens MainActivity2 and finishes this activity, so back does not return to the start screen.
     */
    private void registerActivityReceiver() {
        Intent intent = new Intent();
        intent.setClass(StartActivity.this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private IFunLoginCallback loginCallback = new IFunLoginCallback() {
        @Override
        public void onLoginSuccess(final GameAccount result) {
            Log.d(TAG, "loginAuto:onLoginSuccess");
            // loginType holds the stat code set by the onClick branch that started the login.
            StatReporter.report(loginType);
            registerActivityReceiver();
        }

        @Override
        public void onLoginFailed(final int errCode, final String msg) {
            // Failure and cancel only log, and the user stays on this screen.
            Log.d(TAG, "loginAuto:onLoginFailed errCode:" + errCode + ", msg:" + msg);
        }

        @Override
        public void onLoginCancel(final int cancelCode) {
            Log.d(TAG, "loginAuto:onLoginCancel cancelCode:" + cancelCode);
        }
    };

    @Override
    public void onClick(View v) {
        // When the network is disconnected, every button only shows a toast and does nothing else.
        if (NetworkMonitor.getInstance().getNetworkState() == NetworkState.DISCONNECTED) {
            FunToast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }
        switch ((Integer) v.getTag()) {
            case R.id.start_visitor:
                Log.d(TAG, "start_visitor");
                registerActivityReceiver();
                StatReporter.report("15");
                finish();
                break;
            case R.id.start_mac_learn:
                Log.d(TAG, "start_mac_learn");
                LoginHelper.INSTANCE.loginVisitor(loginCallback);
                // Records the stat code that onLoginSuccess reports for this login path.
                loginType = "14";
                break;
            case R.id.start_login_register:
                Log.d(TAG, "start_login_register");
                LoginHelper.INSTANCE.loginWithUserAccount(loginCallback);
                loginType = "16";
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        switch (state) {
            case CONNECTED:
                LoginHelper.INSTANCE.initFunSdk();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call passing -1 in onPause.
        BackgroundManager.getInstance().attachBackground(backgroundView, 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts scroll steps after the activity is
        // destroyed.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

}
