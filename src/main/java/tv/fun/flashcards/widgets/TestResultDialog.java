/*
 * A borderless dialog shown when a test ends. setData fills three stars, a description, and the
 * right, wrong and star counts from a TestResultBean, then plays a sound. Two buttons and the back
 * key report GO_HOME or TRY_AGAIN to the listener and then close the dialog, and going home also
 * pauses the shared player. The content view is inflated in the private constructor, so the id
 * lookups in setData only work after construction, and they need a non-null bean.
 */
package tv.fun.flashcards.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.TestResultBean;
import tv.fun.flashcards.util.PlayerManager;

public class TestResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Codes passed to OnTestResultListener.OnTestResult.
     */
    public static final int    GO_HOME   = 0;
    public static final int    TRY_AGAIN = 1;

    private OnTestResultListener mListener;
    private TestResultBean             mBean;
    private int                 mRightNum;
    private int                 mWrongNum;

    public interface OnTestResultListener {
        void OnTestResult(int type);
    }

    public TestResultDialog(@NonNull Context context, TestResultBean bean, int rightNum, int wrongNum) {
        this(context, R.style.TestResultdialog);
        setData(bean, rightNum, wrongNum);
    }

    public TestResultDialog(@NonNull Context context) {
        this(context, R.style.TestResultdialog);
    }

    public void setData(TestResultBean bean, int rightNum, int wrongNum) {
        mBean = bean;
        mRightNum = rightNum;
        mWrongNum = wrongNum;
        initView();
    }

    private TestResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_test_result);
    }

    public void setOnTestResultListener(OnTestResultListener listener) {
        mListener = listener;
    }

    private void setStar(ImageView imageView, boolean light) {
        imageView.setBackgroundResource(light ? R.drawable.light_star : R.drawable.dark_star);
    }

    private void initView() {
        ImageView star1 = (ImageView) findViewById(R.id.iv_star_1);
        ImageView star2 = (ImageView) findViewById(R.id.iv_star_2);
        ImageView star3 = (ImageView) findViewById(R.id.iv_star_3);
        // A score lights that many stars, up to three. For example, score 2 lights star1 and star2
        // and leaves star3 dark, and zero or less leaves all three dark.
        setStar(star1, mBean.getScore() > 0);
        setStar(star2, mBean.getScore() > 1);
        setStar(star3, mBean.getScore() > 2);
        ((TextView) findViewById(R.id.tv_result_desc)).setText(mBean.getDescription());
        // All three counters share this one format resource, and each is formatted with a single
        // integer.
        String numberFormat = getContext().getString(R.string.test_star_format);
        // The right, wrong and star rows reuse one included layout, so each child is looked up
        // inside its own include. A lookup on the dialog would only return the first matching id.
        View v = findViewById(R.id.include_right);
        ((TextView) v.findViewById(R.id.tv_name)).setText(R.string.right_title_no);
        ((ImageView) v.findViewById(R.id.iv_image)).setBackgroundResource(R.drawable.test_right);
        ((TextView) v.findViewById(R.id.tv_number)).setText(String.format(numberFormat, mRightNum));
        v = findViewById(R.id.include_wrong);
        ((TextView) v.findViewById(R.id.tv_name)).setText(R.string.wrong_title_no);
        ((ImageView) v.findViewById(R.id.iv_image)).setBackgroundResource(R.drawable.test_wrong);
        ((TextView) v.findViewById(R.id.tv_number)).setText(String.format(numberFormat, mWrongNum));
        v = findViewById(R.id.include_star);
        ((TextView) v.findViewById(R.id.tv_name)).setText(R.string.receive_star);
        ((ImageView) v.findViewById(R.id.iv_image)).setBackgroundResource(R.drawable.test_star);
        ((TextView) v.findViewById(R.id.tv_number)).setText(String.format(numberFormat, mBean.getTotalScore()));
        v = findViewById(R.id.include_try_again);
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.try_again);
        v.setOnClickListener(this);
        v = findViewById(R.id.include_go_home);
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.go_back);
        v.setOnClickListener(this);
        // The sound starts each time setData runs, not when the dialog is shown.
        PlayerManager.getInstance().play(R.raw.mark, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_go_home:
                // The player is paused only when a listener is set. With no listener, going home
                // just closes the dialog.
                if (mListener != null) {
                    mListener.OnTestResult(GO_HOME);
                    PlayerManager.getInstance().pause();
                }
                break;
            case R.id.include_try_again:
                if (mListener != null) {
                    mListener.OnTestResult(TRY_AGAIN);
                }
                break;
            default:
                break;
        }
        // The dialog is dismissed on any click, including ids not handled above.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as going home, with the same pause and the same dismissal.
        if (mListener != null) {
            mListener.OnTestResult(GO_HOME);
            PlayerManager.getInstance().pause();
        }
        dismiss();
    }
}
