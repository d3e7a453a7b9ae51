/*
 * A borderless dialog shown before a test, with a single start button. Showing it plays a ready
 * sound. The start button pauses the player and reports START, while back reports GO_BACK and
 * pauses, and both then dismiss the dialog.
 */
package tv.fun.flashcards.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.PlayerManager;

public class TestStartDialog extends Dialog implements View.OnClickListener {

    public static final int    GO_BACK = 0;
    public static final int    START   = 1;

    private OnTestStartListener mListener;

    public interface OnTestStartListener {
        void OnTestStart(int type);
    }

    public TestStartDialog(@NonNull Context context) {
        this(context, R.style.TestResultdialog);
    }

    /**
     * Views are wired here at construction, so the listener can be attached at any time before the
     * user clicks.
     */
    private TestStartDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_test_start);
        initView();
    }

    public void setOnTestStartListener(OnTestStartListener listener) {
        mListener = listener;
    }

    private void initView() {
        View v = findViewById(R.id.include_start);
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.test_start_btn);
        v.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        PlayerManager.getInstance().play(R.raw.test_ready, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_start:
                if (mListener != null) {
                    // The pause comes before the callback, so whatever the listener starts runs
                    // with the ready sound already paused. With no listener, the sound is not
                    // paused.
                    PlayerManager.getInstance().pause();
                    mListener.OnTestStart(START);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.OnTestStart(GO_BACK);
        }
        // Unlike the start button, back pauses the player even when no listener is set.
        PlayerManager.getInstance().pause();
        dismiss();
    }
}
