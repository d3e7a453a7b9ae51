/*
 * Activity base whose showProgress adds a ProgressBar centred over the window's content frame the
 * first time it is called, then only makes it visible.
 */
package tv.fun.flashcards.paysdk.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the pay SDK's screens. showProgress puts a spinner over the content.
 */
public class BaseActivity extends Activity {

    private View progressView;

    public void showProgress() {
        // The bar is created and added just once and then reused, so repeated calls do not stack
        // spinners.
        if (progressView == null) {
            progressView = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Runs on every call, so showing again works even after the view was hidden.
        progressView.setVisibility(View.VISIBLE);
    }
}
