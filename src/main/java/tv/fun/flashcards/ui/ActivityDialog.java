/*
 * Full-screen dialog fragment that shows a promotional image for a product activity and closes
 * itself. The caller passes the bean and drawable through the setters before the fragment resumes.
 * onResume sizes the image for the screen, starts any frame animation and schedules an automatic
 * dismiss after the bean's duration; onPause cancels that timer and stops the animation. The
 * dialog also closes on centre or enter, on a finished touch, or when the home-key broadcast
 * arrives, with that receiver registered in onStart and removed in onStop.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.ProductActivityBean;
import tv.fun.flashcards.util.DeviceUtil2;

/**
 * 展示产品活动的dialog
 */
@SuppressLint("ValidFragment")
public class ActivityDialog extends DialogFragment{
    /**
     * Created fresh on each resume and cancelled and cleared on pause, so a paused dialog is never
     * dismissed by an old timer.
     */
    private Timer timer;
    //活动Bean
    private ProductActivityBean activityBean;
    //活动图片
    private Drawable drawable;
    //活动显示图片
    private ImageView imageView;
    //显示提示文字
    private TextView loadingText;

    /**
     * Dismisses on the home-key action; for close-system-dialogs it only logs the reason and takes
     * no action for either recognised value.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String keyReason = "reason";
        final String keyGlobalActions = "globalactions";
        final String keyRecentApps = "recentapps";
        final String keyHomeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.intent.action.KEYCODE_HOME")) {
                boolean isLongPressed = intent.getBooleanExtra("isLongPressed", false);
                Log.d(TAG, "receive home key + " + isLongPressed + " finish!!");
                dismiss();
            }
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(keyReason);
                if (reason != null) {
                    Log.e(TAG, "action:" + action + ",reason:" + reason);
                    if (reason.equals(keyHomeKey)) {
                        //home key
                    }else if (reason.equals(keyRecentApps)) {
                        //recent apps
                    }
                }
            }

        }
    };
    private final static String TAG = "ActivityDialog";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //可以设置dialog背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(000000000));
        // Centre or enter closes the dialog; returning false still leaves the event to normal
        // dialog handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    dismiss();
                    return false;
                }
                return false;
            }
        });
        View view = inflater.inflate(R.layout.product_activity_layout,container);
        // Every touch is consumed, and lifting the finger anywhere closes the dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set style
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private void initViews(View view) {
        // The bean is only logged here; its duration is used later in initTimer.
        if ( activityBean != null ){
            Log.v(TAG,"initData:" + activityBean.toString());
        }
        imageView = (ImageView) view.findViewById(R.id.activity_img);
        loadingText = (TextView) view.findViewById(R.id.txt_loading);
    }

    /**
     * A null bean means no automatic dismiss.
     */
    private void initTimer(ProductActivityBean activityBean){
        if ( activityBean == null ){
            return;
        }
        Log.v(TAG,"initTimer:" + activityBean.toString());
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG,"activity show finished.dimiss!");
                dismiss();
            }
        }, activityBean.getDuration() * 1000L);

    }

    private void cancelTimer(){
        if ( timer != null ){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Must be set before the dialog resumes, since onResume reads it to start the timer.
     */
    public void setActivityBean(ProductActivityBean activityBean) {
        this.activityBean = activityBean;
    }


    /**
     * Read in onResume; without it the loading text stays visible and no image is set.
     */
    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG,"onPause");
        cancelTimer();
        stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG,"onResume");
        initTimer(activityBean);
        startPlayAnimation();
        if ( drawable != null ){
            loadingText.setVisibility(View.GONE);
            if ( drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if ( bitmap != null){
                    Log.v(TAG,"bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
                    // The bitmap is capped at 1920x1080 and then scaled by screen size over
                    // 1920x1080; a 2400x900 bitmap on a 1280x720 screen becomes 1920x900 and then
                    // 1280x600.
                    int scaleWidth = Math.min(bitmap.getWidth(), 1920);
                    int scaleHeight = Math.min(bitmap.getHeight(), 1080);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                    lp.width = Math.round(scaleWidth * (DeviceUtil2.getScreenWidth(getContext()) / 1920f));
                    lp.height = Math.round(scaleHeight * (DeviceUtil2.getScreenHeight(getContext()) / 1080f));
                    imageView.setLayoutParams(lp);
                    Log.v(TAG,"set imgIcon layut:" + lp.width + " " + lp.height);
                }
            }
            imageView.setImageDrawable(drawable);
            startPlayAnimation();
        }
    }

    //注册Home键监听
    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG,"onStart");
        registerHomeKeyReceiver();
    }

    @Override
    public void onStop() {
        // Unregisters the receiver added in onStart, keeping registrations balanced across start
        // and stop.
        super.onStop();
        Log.v(TAG,"onStop");
        //取消注册
        getActivity().unregisterReceiver(homeKeyReceiver);
    }

    /**
     * Only an AnimationDrawable is started; any other drawable is static and needs nothing.
     */
    public void startPlayAnimation(){
        if ( drawable == null ){
            Log.v(TAG,"startPlayAnimation failed: null == drawable");
            return;
        }

        Log.v(TAG,"startPlayAnimation");

        if ( drawable  instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopAnimation(){
        if ( drawable == null ){
            return;
        }

        if ( drawable  instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).start();
            ((AnimationDrawable) drawable).stop();
        }
    }

    private void registerHomeKeyReceiver(){
        //创建一个intentFilter，添加Home键和Intent.ACTION_CLOSE_SYSTEM_DIALOGS的Action
        IntentFilter mHomeKeyFilter = new IntentFilter();
        // Both actions go to one receiver, which tells them apart by the action string.
        mHomeKeyFilter.addAction("android.intent.action.KEYCODE_HOME");
        mHomeKeyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册receiver
        getActivity().registerReceiver(homeKeyReceiver, mHomeKeyFilter);
    }
}
