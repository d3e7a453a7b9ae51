/*
 * Personal-center page that, besides the account name and star score, offers an update entry and a
 * new-version mark. onCreate asks UpgradeManager to check the version before the view exists.
 * bindUserInfo runs on creation and on every onResume, and shows the mark once hasNewVersion
 * reports true. Six entries share this fragment as their click and focus listener: five open
 * screens by explicit intent, and the update entry starts an upgrade only when the network is not
 * disconnected. Focus scales an entry up and back.
 */
package tv.fun.flashcards.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.appupgrade.UpgradeManager;
import tv.fun.flashcards.R;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.ui.AboutActivty;
import tv.fun.flashcards.ui.AccountDetailActivty;
import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.ui.LearnRecordActivty;
import tv.fun.flashcards.ui.SettingsActivity;
import tv.fun.flashcards.ui.TicketsActivty;
import tv.fun.flashcards.widgets.FunToast;

public class PersonCenterReleaseFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance; bindUserInfo reads its outcome later through
        // hasNewVersion.
        UpgradeManager.getInstance().checkVersion();
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied here.
        rootView = inflater.inflate(R.layout.ps_center_release_layout, null);
        bindUserInfo(rootView);
        View login = rootView.findViewById(R.id.login);
        View record = rootView.findViewById(R.id.record);
        View tickets = rootView.findViewById(R.id.tickets);
        View settings = rootView.findViewById(R.id.settings);
        View update = rootView.findViewById(R.id.update);
        View about = rootView.findViewById(R.id.about);
        login.setOnClickListener(this);
        login.setOnFocusChangeListener(this);
        record.setOnClickListener(this);
        record.setOnFocusChangeListener(this);
        tickets.setOnClickListener(this);
        tickets.setOnFocusChangeListener(this);
        settings.setOnClickListener(this);
        settings.setOnFocusChangeListener(this);
        update.setOnClickListener(this);
        update.setOnFocusChangeListener(this);
        about.setOnClickListener(this);
        about.setOnFocusChangeListener(this);
        return rootView;
    }

    private void bindUserInfo(View rootView) {

        String accountName = MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance());
        // A logged-in fun account of user type 1 shows its user name instead of the MacAccount id.
        if (LoginHelper.INSTANCE.getFunAccount() != null && 1 == LoginHelper.INSTANCE.getFunAccount().getFunUserType()) {
            accountName = LoginHelper.INSTANCE.getFunAccount().getFunUserName();
        }
        // With no name at all, the method returns before touching any view, so the score and the
        // new-version mark keep their earlier state.
        if (TextUtils.isEmpty(accountName)) {
            Log.v("PC", "accid is null, return");
            return;
        }

        PersonalCenter homePageData = ChannelInfo.INSTANCE.getPersonalCenter();
        // Missing personal-center data shows "0"; a score of 7 becomes " × 7".
        String score = "" + (homePageData == null ? "0" : homePageData.getScore());
        score = " × " + score;
        TextView account = (TextView) rootView.findViewById(R.id.account);
        // Ellipsized at the end to the width of dimen_232px.
        account.setText(TextUtils.ellipsize(accountName, account.getPaint(), getResources().getDimension(R.dimen.dimen_232px), TextUtils.TruncateAt.END));

        TextView stars = (TextView) rootView.findViewById(R.id.tv_stars);
        stars.setText(score);

        // Checked on each bind, so a version found after the page was first shown appears on the
        // next resume.
        if (UpgradeManager.getInstance().hasNewVersion()) {
            rootView.findViewById(R.id.new_version_flag).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name, score and mark whenever the page returns to the front.
        bindUserInfo(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                navigateTo(AccountDetailActivty.class);
                StatReporter.report("17");
                break;
            case R.id.record:
                navigateTo(LearnRecordActivty.class);
                break;
            case R.id.tickets:
                navigateTo(TicketsActivty.class);
                break;
            case R.id.settings:
                navigateTo(SettingsActivity.class);
                StatReporter.report("19");
                break;
            case R.id.update:
                // With no network the user gets a long toast, and nothing is cancelled, started or
                // reported.
                if (NetworkMonitor.getInstance().getNetworkState() == NetworkListener.NetworkState.DISCONNECTED) {
                    FunToast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The application's upgrade timeout is cancelled before the manual upgrade begins.
                FunApplication.getInstance().cancelUpgradeTimeout();
                UpgradeManager.getInstance().upgrade(true, null, null);
                // Reported only after the upgrade call, so presses made while offline are not
                // counted.
                StatReporter.report("21");
                break;
            case R.id.about:
                navigateTo(AboutActivty.class);
                break;
        }
    }

    /**
     * Starts the target screen from the fragment's context, which must be attached.
     */
    private void navigateTo(Class cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        getContext().startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus passes true to zoomViewByFlag, and losing it passes false.
        if (hasFocus) {
            AnimationHelper.INSANCE.zoomViewByFlag(v, true);
        } else {
            AnimationHelper.INSANCE.zoomViewByFlag(v, false);
        }
    }
}
