/*
 * Turns a button into a resend countdown. start runs a Timer that decrements the shared time field
 * once a second on a background thread and posts a message, and the Handler updates the button
 * text from that message. When time reaches zero the handler calls cancel, which stops the timer
 * and restores the final label.
 */
package com.obrilor.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.obrilor.sdk.account.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResendTimer {
    private Button btnSure;
    private Timer timer;
    private String btnText, btnTextFinal;
    private int time = 60;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what != 1){
                return;
            }
            // Show the countdown on the button until it reaches zero, then restore it
            if(time > 0) {
                btnSure.setFocusable(false);
                // On the first tick time has dropped from 60 to 59, so the button shows 59
                // followed by the timer label.
                btnSure.setText(time + btnText);
            } else {
                cancel();
            }
        }
    };

    public ResendTimer(Context context, Button button) {
        Resources r = context.getResources();
        btnSure = button;
        btnText = r.getString(R.string.label_get_verifycode_again_timer);
        btnTextFinal = r.getString(R.string.label_get_verifycode_again_final);
    }

    /**
     * start must run first, because timer is assigned only there.
     */
    public void cancel(){
        timer.cancel();
        btnSure.setText(btnTextFinal);
        btnSure.setFocusable(true);
    }

    public void start(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                time--;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // The first tick comes after 100 ms and later ticks every 1000 ms, so zero is reached
        // about 60 seconds after start.
        timer.schedule(task, 100, 1000);
    }
}
