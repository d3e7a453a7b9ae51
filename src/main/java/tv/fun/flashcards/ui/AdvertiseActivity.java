/*
 * Shows a start-up advert with a skip countdown, then opens the main screen once the account step
 * succeeds. onCreate either shows the offline overlay or calls loadAdvert. loadAdvert shows the
 * bundled image on one channel, or reads the remote advert on a worker thread. waitForAdReady
 * polls a device property each second and starts the countdown when it clears. The countdown, or
 * the skip button, sets adState to finished and calls jumpToEntryPoint, which logs in or
 * initialises the SDK before opening MainActivity2; network changes drive the same states, and
 * onPause finishes the activity.
 */
package tv.fun.flashcards.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tv.fun.advert.core.AdvertFacade;
import tv.fun.advert.bean.AdvertRequest;
import tv.fun.appupgrade.util.AppUtils;
import tv.fun.flashcards.R;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.util.BitmapUtils;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.widgets.FunToast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AdvertiseActivity extends BaseActivity0
{
    private String TAG = "AdvertiseActivity";
    private ImageView adImage;
    private Bitmap adBitmap;
    private View adContainer = null;
    private Timer countdownTimer = null;
    private TextView skipView;
    /**
     * Seconds left on the skip countdown. showAdvert replaces it with the configured ad time, each
     * countdown tick decrements it on the timer thread, and updateSkipText prints it.
     */
    private int skipSeconds = 2;
    private Context activityContext;
    private Timer pollTimer;
    /**
     * adState moves from pending to showing to finished; onNetworkStateChanged reads it to decide
     * whether a reconnect should load the advert or go straight to the entry point.
     */
    private final int statePending = 1;
    private final int stateShowing = 2;
    private final int stateFinished = 3;
    private int adState = statePending;
    /**
     * Set when MainActivity2 is started; after that, network changes are ignored, so a reconnect
     * cannot start a second jump.
     */
    private boolean jumpedToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Mode 2 differs from the value 1 that makes BaseActivity redirect here, so screens opened
        // while the mode stays 2 do not bounce back to the advert.
        FunApplication.getInstance().setLaunchMode(2);
        setContentView(R.layout.activity_advertise);
        activityContext = this;
        findViews();

        // With no network, adState stays pending, so the CONNECTED branch of onNetworkStateChanged
        // loads the advert later.
        if (NetworkMonitor.getInstance().getNetworkState() == NetworkListener.NetworkState.DISCONNECTED)
        {
            FunToast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
            showOffline();
        }
        else
        {
            loadAdvert();
        }
    }

    /**
     * Stops a second load, for example from onCreate followed by a CONNECTED event; only a
     * DISCONNECTED event clears it so that a later reconnect can load again.
     */
    private boolean isLoadingAd = false;

    /**
     * synchronized makes the check and set of isLoadingAd atomic between callers.
     */
    private synchronized void loadAdvert()
    {
        if (isLoadingAd)
            return;
        isLoadingAd = true;
        // On this channel the bundled image is shown with the skip label hidden, and the advert
        // service is never contacted.
        if (DeviceUtil2.isFunChannel())
        {
            skipView.setVisibility(View.INVISIBLE);
            showLocalAd();
            adState = stateShowing;
        }
        else
        {
            try
            {
                AdvertFacade.startPeriodicReport(this);
            }
            catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
            // showAdvert makes blocking calls into the advert library, so it and the delivery
            // request run off the UI thread, in that order.
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();

                    showAdvert();
                    requestAdvert();
                }
            }.start();
        }
    }

    private void requestAdvert()
    {
        AdvertRequest request = buildAdvertRequest();
        try
        {
            // Failures are only printed and do not change the advert that showAdvert has already
            // picked.
            AdvertFacade.fetchDeliverUrl(FunApplication.getInstance(), "", request);
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public AdvertRequest buildAdvertRequest()
    {
        Display display = getWindowManager().getDefaultDisplay();
        AdvertRequest advertRequest = new AdvertRequest();
        advertRequest.appId = "ftv_flashcards_app";
        advertRequest.configId = "ftv_fcards_aconfig";
        advertRequest.wifiConnected = DeviceUtil2.isWifiConnected(FunApplication.getInstance());
        // The width and height of the default display are joined by an asterisk, e.g. 1920*1080.
        advertRequest.resolution = display.getWidth() + "*" + display.getHeight();
        advertRequest.mac = AppUtils.getMacAddress();
        // Both MAC values lose their colons and are uppercased with a fixed locale, so 0a:1b
        // becomes 0A1B; a null value stays null in the request.
        if (advertRequest.mac != null)
        {
            advertRequest.mac = advertRequest.mac.replaceAll(":", "").toUpperCase(Locale.US);
        }
        advertRequest.wifiMac = DeviceUtil2.getWifiMacAddress(FunApplication.getInstance());
        if (advertRequest.wifiMac != null)
        {
            advertRequest.wifiMac = advertRequest.wifiMac.replaceAll(":", "").toUpperCase(Locale.US);
        }
        advertRequest.appVersion = DeviceUtil2.getAppVersionName(FunApplication.getApplicationInstance());
        advertRequest.channel = DeviceUtil2.getChannelId();
        return advertRequest;
    }

    // Loads the advert image (remote or the bundled fallback) and waits for it to be shown.
    private void showAdvert()
    {
        String adImageUrl = null;
        try
        {
            // Any exception here leaves the URL null and keeps the earlier skipSeconds, which
            // sends the UI step into the bundled-image fallback.
            adImageUrl = AdvertFacade.getAdImageUrl(this, System.currentTimeMillis());
            skipSeconds = AdvertFacade.getAdTime(this);
            AdvertFacade.reportViewMonitors(this);
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }

        final String adImageUrl1 = adImageUrl;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (skipView == null)
                {
                    return;
                }
                // Skipping reports the click off the UI thread, ends the advert and stops the
                // countdown. While offline it stops there, and the next CONNECTED event, seeing
                // the finished state, does the jump.
                skipView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    AdvertFacade.reportClickMonitors(FunApplication.getApplicationInstance());
                                }
                                catch (Exception e)
                                {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }).start();
                        adState = stateFinished;
                        cancelCountdown();
                        if (isOffline)
                            return;
                        jumpToEntryPoint();
                    }
                });

                // With no remote image, the bundled drawable is decoded on a worker thread,
                // sampled to the dimen_1344 by dimen_757 pixel sizes, and the skip label is hidden
                // with a count of 2.
                if (TextUtils.isEmpty(adImageUrl1))
                {
                    skipSeconds = 2;
                    skipView.setVisibility(View.INVISIBLE);
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            adBitmap = BitmapUtils.decodeSampledBitmap(activityContext, R.drawable.start_ad,
                                    getResources()
                                            .getDimensionPixelSize(R.dimen.dimen_1344),
                                    getResources()
                                            .getDimensionPixelSize(R.dimen.dimen_757));
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (adBitmap != null && adImage != null)
                                    {
                                        Log.v(TAG, "setImageBitmap 1");
                                        adImage.setImageBitmap(adBitmap);
                                    }
                                }
                            });
                        }
                    }.start();
                }
                else
                {
                    // Remote images go through the shared image loader straight into adImage, so
                    // adBitmap stays unused on this path.
                    TVImageloader.getInstance().loadGlideImage(adImage, adImageUrl1);
                }
                updateSkipText(skipView);
            }
        });
        waitForAdReady(skipSeconds);
    }

    private void findViews()
    {
        adContainer = findViewById(R.id.ad_content);
        adImage = (ImageView) adContainer.findViewById(R.id.img_ad);
        skipView = (TextView) findViewById(R.id.tv_skip);
    }

    public void updateSkipText(TextView textView)
    {
        textView.setText(String.format(getResources().getString(R.string.str_skip_advert), skipSeconds));
    }

    /**
     * Does the same bundled-image decode as the fallback in showAdvert, but sets no skip listener
     * and leaves the label hidden by loadAdvert, so only the countdown ends this advert.
     */
    private void showLocalAd()
    {
        adContainer = findViewById(R.id.ad_content);
        adImage = (ImageView) adContainer.findViewById(R.id.img_ad);
        new Thread()
        {
            @Override
            public void run()
            {
                adBitmap = BitmapUtils.decodeSampledBitmap(activityContext, R.drawable.start_ad,
                        getResources()
                                .getDimensionPixelSize(R.dimen.dimen_1344),
                        getResources().getDimensionPixelSize(R.dimen.dimen_757));
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (adBitmap != null && adImage != null)
                        {
                            adImage.setImageBitmap(adBitmap);
                        }

                    }
                });
            }
        }.start();
        waitForAdReady(skipSeconds);
    }

    /**
     * Polls every 1000 ms, starting at once. While the ad-show property reads "1" it only logs and
     * waits; the first other value starts the countdown on the UI thread and cancels the polling.
     */
    private void waitForAdReady(final int seconds)
    {
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Log.v(TAG, "show app failed:advert is showing,wait...");
                String status = DeviceUtil2.getAdShowProperty();
                if (!status.equalsIgnoreCase("1"))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startCountdown(seconds);
                        }
                    });
                    if (pollTimer != null)
                    {
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    Log.v(TAG, "show app:ok");
                }
            }
        }, 0, 1000);
    }

    /**
     * Ticks begin 1 s after scheduling and repeat each second, each one decrementing skipSeconds
     * and refreshing the label. With skipSeconds 2, the label shows 1 after one second and 0 after
     * two. At 0, adState becomes finished and, unless offline, jumpToEntryPoint runs.
     */
    private void startCountdown(final int seconds)
    {
        adState = stateShowing;
        // Cancels any earlier countdown so that two timers never decrement skipSeconds together.
        cancelCountdown();

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                skipSeconds--;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSkipText(skipView);
                    }
                });
                if (skipSeconds == 0)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.v(TAG, "show ad finish, mOffline:" + isOffline);
                            adState = stateFinished;
                            if (isOffline)
                                return;
                            jumpToEntryPoint();
                        }
                    });
                    cancelCountdown();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Picks the route to MainActivity2. The bundled-ad channel sets the device-derived account and
     * jumps at once, and a finished login jumps directly. An initialised SDK tries to log in,
     * falling back to a debug or visitor login when tryLogin returns false. Otherwise it starts
     * SDK init, and the success callback re-enters this method.
     */
    private void jumpToEntryPoint()
    {
        Log.v(TAG, "jumptoentrypoint()");
        if (DeviceUtil2.isFunChannel())
        {
            LoginHelper.INSTANCE.setAccountId(MacAccount.INSTANCE.getAccountId(this));
            jumpToMainActivity2();
        }
        else if (LoginHelper.INSTANCE.isFunLoginSuccess())
        {
            jumpToMainActivity2();
            Log.v(TAG, "already loginsuccess,go to mainactivity directly!");
        }
        else if (LoginHelper.INSTANCE.isFunSdkInitSuccess())
        {
            Log.v(TAG, "jumpToEntryPoint,  init success, start login......");
            if (LoginHelper.INSTANCE.tryLogin(loginCallback))
            {
            }
            else
            {
                Log.v(TAG, "login with MAC");
                StatReporter.report("14");
                LoginHelper.INSTANCE.loginWithDebugOrVisitor(loginCallback);
            }
        }
        else
        {
            Log.v(TAG, "jumpToEntryPoint, not init, start init......");
            LoginHelper.INSTANCE.setInitCallbackForUI(initCallback);
            LoginHelper.INSTANCE.initFunSdk();
        }
    }

    /**
     * Only a successful login leaves this screen. Failures and cancels are only logged, and the
     * user stays on the finished advert, where back quits the app.
     */
    private IFunLoginCallback loginCallback = new IFunLoginCallback()
    {
        @Override
        public void onLoginSuccess(GameAccount data)
        {
            Log.d(TAG, "loginAuto:onLoginSuccess");
            jumpToMainActivity2();
        }

        @Override
        public void onLoginFailed(int errCode, String msg)
        {
            Log.d(TAG, "loginAuto:onLoginFailed errCode:" + errCode + ", msg:" + msg);
        }

        @Override
        public void onLoginCancel(int cancelCode)
        {
            Log.d(TAG, "loginAuto:onLoginCancel cancelCode:" + cancelCode);
        }
    };

    /**
     * On success it re-runs jumpToEntryPoint, which now takes the login branch; on failure it
     * posts a toast through runOnUiThread.
     */
    private IFunInitCallback initCallback = new IFunInitCallback()
    {
        @Override
        public void onInitSuccess(String msg)
        {
            Log.d(TAG, "Fun Sdk init success! relogin!!");
            jumpToEntryPoint();
        }

        @Override
        public void onInitFailed(int errCode, String errMsg)
        {
            Log.d(TAG, "Fun Sdk init failed!");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    FunToast.makeText(FunApplication.getInstance(), R.string.str_sdk_init_failed,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * jumpedToMain is set before the start so that later network events are ignored; onPause then
     * finishes this activity.
     */
    private void jumpToMainActivity2()
    {
        Log.v(TAG, "jumpToMainActivity()");
        jumpedToMain = true;
        Intent intent = new Intent();
        intent.setClass(this, MainActivity2.class);
        startActivity(intent);
    }

    private void cancelCountdown()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * DISCONNECTED ends the advert outright: the overlay shows, the countdown stops and
     * isLoadingAd clears. On CONNECTED, a pending advert is loaded. A finished one goes to the
     * entry point, initialising the SDK first off the bundled channel, while a showing one only
     * hides the overlay.
     */
    @Override
    public void onNetworkStateChanged(NetworkListener.NetworkState networkState)
    {
        if (jumpedToMain)
            return;
        switch (networkState)
        {

            case DISCONNECTED:
                showOffline();
                cancelCountdown();
                adState = stateFinished;
                isLoadingAd = false;
                Log.v(TAG, "network disconnected");
                break;
            case CONNECTED:
                Log.v(TAG, "network connected:mAdvertShowFinished:" + adState);
                if (adState == statePending)
                {
                    loadAdvert();
                }
                else if (adState == stateFinished)
                {
                    if (DeviceUtil2.isFunChannel())
                    {
                        jumpToEntryPoint();
                    }
                    else
                    {
                        // Check the init status.
                        if (LoginHelper.INSTANCE.isFunSdkInitSuccess())
                        {
                            jumpToEntryPoint();
                        }
                        else
                        {
                            LoginHelper.INSTANCE.setInitCallbackForUI(initCallback);
                            LoginHelper.INSTANCE.initFunSdk();
                        }
                    }
                }
                hideOffline();
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Recycles the bundled bitmap decoded into adBitmap; remote images never pass through that
        // field.
        cancelCountdown();

        if (adBitmap != null && !adBitmap.isRecycled())
        {
            adBitmap.recycle();
            adBitmap = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Leaving the screen for any reason stops both timers, detaches initCallback from
        // LoginHelper and finishes the activity, so returning to the app does not reopen this
        // advert.
        cancelCountdown();
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer = null;
        }
        LoginHelper.INSTANCE.setInitCallbackForUI(null);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back quits only once the advert has ended or the screen is offline: it releases the pay
        // SDK and kills the process. In other states the key does nothing here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isOffline || adState == stateFinished))
        {
            LoginHelper.INSTANCE.setInitCallbackForUI(null);
            FunPaySDK.getInstance().sdkDestroy();
            killApp(FunApplication.getInstance());
            finish();
        }
        return false;
    }
}
