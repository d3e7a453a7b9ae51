/*
 * Shows the upgrade dialog for whatever state it is started or re-delivered with, reading the
 * check result from the core's UpgradeManager. It then follows the download through UIStateEvents
 * posted on EventBus, for which it is registered from onCreate to onDestroy. hasNewVersion decides
 * whether the OK button starts the download or closes the screen.
 */
package tv.fun.appupgrade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.fun.appupgrade.UpgradeManager;
import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.flashcards.R;

/**
 * The upgrade screen: state 1 while the check runs, 2 with its result; then the download
 * progress and result arrive as UIStateEvents.
 */
public class UpgradeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UpgradeActivity";

    private TextView messageView;
    private ProgressBar progressBar;
    private Button okButton;
    private Button cancelButton;
    private boolean hasNewVersion;

    public static void start(Context context, int state) {
        Log.d(TAG, "start state:" + state);
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("state", state);
        // NEW_TASK lets a non-activity context start the screen. SINGLE_TOP sends a repeated start
        // to onNewIntent on the instance already at the top, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        messageView = (TextView) findViewById(R.id.upgrade_message);
        progressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
        okButton = (Button) findViewById(R.id.upgrade_ok);
        cancelButton = (Button) findViewById(R.id.upgrade_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // A missing extra falls back to state 1, the checking view.
        showState(getIntent().getIntExtra("state", 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs showState on the same views; for example, state 1 followed by state 2 turns the
        // checking text into the result without recreating the screen.
        showState(intent.getIntExtra("state", 1));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showState(int state) {
        // Only download event 3 shows the progress bar, so any state shown again hides it first.
        progressBar.setVisibility(View.GONE);
        if (state == 1) {
            messageView.setText(R.string.upgrade_checking);
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        // Any state other than 1 reads the core's result, and a null info is shown as already up
        // to date.
        BaseUpgradeInfo info = tv.fun.appupgrade.core.UpgradeManager.getInstance().getUpgradeInfo();
        hasNewVersion = info != null && info.hasUpgrade();
        okButton.setVisibility(View.VISIBLE);
        if (hasNewVersion) {
            messageView.setText(getString(R.string.upgrade_new_version, info.versionName()));
            okButton.setText(R.string.upgrade_now);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            messageView.setText(R.string.upgrade_latest);
            okButton.setText(R.string.upgrade_close);
            cancelButton.setVisibility(View.GONE);
        }
        okButton.requestFocus();
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, so views can be changed here
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateEvent(UIStateEvent event) {
        Log.d(TAG, "state event:" + event.state);
        switch (event.state) {
            case 3:
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                messageView.setText(R.string.upgrade_downloading);
                break;
            case 4:
                // progress is a percent, matching ProgressBar's default maximum of 100 unless the
                // layout sets another.
                progressBar.setProgress(event.progress);
                break;
            case 5:
                progressBar.setVisibility(View.GONE);
                // A non-empty filepath closes the screen. Otherwise msg is shown and hasNewVersion
                // is cleared, so OK now only closes.
                if (!TextUtils.isEmpty(event.filepath)) {
                    finish();
                } else {
                    hasNewVersion = false;
                    messageView.setText(event.msg);
                    okButton.setText(R.string.upgrade_close);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (hasNewVersion) {
                // Position "22" is reported only when OK starts a download; closing with no new
                // version reports nothing.
                UpgradeManager.getInstance().reportClick("22");
                tv.fun.appupgrade.core.UpgradeManager.getInstance().download();
            } else {
                finish();
            }
        } else if (v == cancelButton) {
            UpgradeManager.getInstance().reportClick("23");
            // Cancel is reported as "23" and tells the core to ignore this upgrade before the
            // screen closes.
            tv.fun.appupgrade.core.UpgradeManager.getInstance().ignoreUpgrade();
            finish();
        }
    }
}
