/*
 * Runs two kinds of messages on the looper it is given: what 0 shows the String in obj as a long
 * toast, and what 1000 runs a Runnable carried in obj. One Toast instance is kept and its text
 * replaced on later messages, so a new message updates the toast on screen instead of queueing
 * another.
 */
package tv.fun.flashcards;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import tv.fun.flashcards.ui.FunApplication;

public class ToastHandler extends Handler {

    private Toast toast;

    public ToastHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                String content = (String)msg.obj;
                if (toast == null) {
                    toast = Toast.makeText(FunApplication.getInstance(), content, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    toast.setText(content);
                    toast.show();
                }
                break;
            case 1000:
                if (msg.obj != null) {
                    if (msg.obj instanceof Runnable) {
                        Runnable r = (Runnable) msg.obj;
                        r.run();
                    }
                }
        }
    }
}
