/*
 * Runs a 60-second countdown on a verify-code button: a Timer thread decrements the count and
 * posts message 1 to a Handler, which updates the button text or ends the countdown.
 */
package com.obrilor.sdk.util2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.obrilor.sdk.account.R;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeCountdown {
  private int remainingSeconds = 60;
  private String timerFormat;
  private String finalText;
  private Button button;

  public VerifyCodeCountdown(Context context, Button button) {
    Resources resouces = context.getResources();
    this.button = button;
    // 重获验证码按钮的内容
    this.timerFormat = resouces.getString(R.string.label_get_verifycode_again_timer);
    this.finalText = resouces.getString(R.string.label_get_verifycode_again_final);
  }

  private Timer timer;

  public void startCountdown() {
    remainingSeconds = 60;
    timer = new Timer();
    TimerTask task =
        new TimerTask() {
          @Override
          public void run() {
            remainingSeconds--;
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
          }
        };
    // The first tick comes after 100 ms and then one every second, so the count reaches 0 on the
    // 60th tick, about 59.1 s after start.
    timer.schedule(task, 100, 1000);
  }

  /**
   * Built with no Looper argument, so it binds to the thread that created this object, which must
   * have one, and the button is only touched there.
   */
  private Handler handler =
      new Handler() {
        @Override
        public void handleMessage(Message message) {
          switch (message.what) {
            case 1:
              if (remainingSeconds > 0) {
                // 此处是按钮不可用，表现为不可点击
                button.setFocusable(false);
                button.setText(remainingSeconds + timerFormat);
              } else { // 超过秒数，进行的操作
                stopCountdown();
              }
              break;
          }
        }
      };

  /**
   * Needs a prior startCountdown, since timer is null until then.
   */
  public void stopCountdown() {
    timer.cancel();
    button.setText(finalText);
    // 此处是按钮可用，后使能可点击
    button.setFocusable(true);
  }
}
