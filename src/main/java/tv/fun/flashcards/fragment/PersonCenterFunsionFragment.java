/*
 * Personal-center page that shows the account name and star score and offers five focusable
 * entries opening the account, record, ticket, settings and about screens. bindUserInfo fills the
 * two text views on creation and again on every onResume, so changes made in the opened screens
 * show when the user comes back. Every entry shares this fragment as its click and focus listener:
 * the click handler picks a screen by view id, and the focus handler scales the entry up or back.
 */
package tv.fun.flashcards.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.ui.AboutActivty;
import tv.fun.flashcards.ui.AccountDetailActivty;
import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.ui.LearnRecordActivty;
import tv.fun.flashcards.ui.SettingsActivity;
import tv.fun.flashcards.ui.TicketsActivty;

public class PersonCenterFunsionFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied here; the
        // fragment container supplies them.
        rootView = inflater.inflate(R.layout.ps_center_funsion_layout, null);
        bindUserInfo(rootView);
        View login = rootView.findViewById(R.id.login);
        View record = rootView.findViewById(R.id.record);
        View tickets = rootView.findViewById(R.id.tickets);
        View settings = rootView.findViewById(R.id.settings);
        View about = rootView.findViewById(R.id.about);
        login.setOnClickListener(this);
        login.setOnFocusChangeListener(this);
        record.setOnClickListener(this);
        record.setOnFocusChangeListener(this);
        tickets.setOnClickListener(this);
        tickets.setOnFocusChangeListener(this);
        settings.setOnClickListener(this);
        settings.setOnFocusChangeListener(this);
        about.setOnClickListener(this);
        about.setOnFocusChangeListener(this);
        return rootView;
    }

    private void bindUserInfo(View rootView) {

        String accountId = MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance());
        String accountName = accountId;
        // The id from MacAccount is shown unless a fun account with user type 1 is logged in, in
        // which case its user name replaces it.
        if (LoginHelper.INSTANCE.getFunAccount() != null && 1 == LoginHelper.INSTANCE.getFunAccount().getFunUserType()) {
            accountName = LoginHelper.INSTANCE.getFunAccount().getFunUserName();
        }


        PersonalCenter homePageData = ChannelInfo.INSTANCE.getPersonalCenter();
        // Without personal-center data the score is "0"; a score of 12 renders as " × 12".
        String score = "" + (homePageData == null ? "0" : homePageData.getScore());
        score = " × " + score;
        TextView account = (TextView) rootView.findViewById(R.id.account);
        // Long names are cut at the end with an ellipsis to fit the width of dimen_232px.
        account.setText(TextUtils.ellipsize(accountName, account.getPaint(), getResources().getDimension(R.dimen.dimen_232px), TextUtils.TruncateAt.END));

        TextView stars = (TextView) rootView.findViewById(R.id.tv_stars);
        stars.setText(score);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads account and score each time the page returns to the front, using the view kept
        // from onCreateView.
        bindUserInfo(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                navigateTo(AccountDetailActivty.class);
                // Only the login and settings entries report a statistic, each with its own code
                // string passed unchanged.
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
            case R.id.about:
                navigateTo(AboutActivty.class);
                break;
        }
    }

    /**
     * Builds an explicit intent for the given class and starts it from the fragment's context,
     * which must be attached.
     */
    private void navigateTo(Class cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        getContext().startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // zoomViewByFlag gets true on gaining focus and false on losing it, so the entry
            // scales up and then back.
            AnimationHelper.INSANCE.zoomViewByFlag(v, true);
        } else {
            AnimationHelper.INSANCE.zoomViewByFlag(v, false);
        }
    }
}
