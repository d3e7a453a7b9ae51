/*
 * Empty or error panel built from an inflated layout, with a title and two buttons. The network
 * button opens a settings or network check screen in another package. The retry button calls the
 * registered RetryListener with retryCode, or otherwise finishes the hosting Activity.
 * setNotRetryable turns the panel into a plain message by hiding both buttons.
 */
package tv.fun.children.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.children.util.ToastUtils;
import tv.fun.flashcards.res.Resources2;

public class EmptyView extends LinearLayout implements View.OnClickListener {

    private Button retryButton;
    private Button networkCheckButton;
    private TextView titleView;
    private int retryCode;
    private boolean showWifiSettings;

    private RetryListener listener;

    /**
     * A plain class with an empty onRetry, so callers subclass it and override only the method
     * they need.
     */
    public static class RetryListener {
        public void onRetry(int code) {}
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the findViewById calls below find the layout's
        // children.
        inflate(context, Resources2.LayoutRes.empty_view, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClipChildren(false);

        retryButton = (Button) findViewById(Resources2.IdRes.retry);
        networkCheckButton = (Button) findViewById(Resources2.IdRes.check_network);
        titleView = (TextView) findViewById(Resources2.IdRes.title);

        // The title's left drawable, if there is one, becomes a square whose side is the dimen_98
        // size.
        Drawable[] drawables = titleView.getCompoundDrawables();
        int drawableWidth = getResources().getDimensionPixelOffset(Resources2.DimenRes.dimen_98);
        if (drawables[0] != null) {
            drawables[0].setBounds(0, 0, drawableWidth, drawableWidth);
        }

        retryButton.setOnClickListener(this);
        networkCheckButton.setOnClickListener(this);
    }

    public void setNotRetryable(String msg) {
        networkCheckButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        titleView.setText(msg);
    }

    private void launchComponent(String pkgName, String cmpName) {
        Context context = getContext();
        // Any failure to start the component, such as it not being installed, ends in a short
        // toast instead of an exception.
        try {
            Intent intent = new Intent();
            intent.setClassName(pkgName, cmpName);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, "启动系统组件错误!", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == networkCheckButton) {
            if (showWifiSettings) {
                launchComponent("tv.fun.settings", "tv.fun.settings.wifi.WifiSettingActivity");
            } else {
                launchComponent("tv.fun.master",
                        "tv.fun.master.ui.activity.NetworkCheckActivity");
            }
        } else if (v == retryButton) {
            // 按钮文本为“重试”时回调重试，否则关闭当前页面。
            if ("重试".equals(retryButton.getText()) && listener != null) {
                listener.onRetry(retryCode);
            } else {
                // Only an Activity context can be finished; with any other context the click does
                // nothing.
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    public void setEmptyViewListener(RetryListener l) {
        listener = l;
    }
}
