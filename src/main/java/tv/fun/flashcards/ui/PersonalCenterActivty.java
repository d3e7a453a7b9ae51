/*
 * Hosts the personal center screen. It picks one of two fragments by PayXiaomi.isMe(), places it
 * in the container view, and attaches the shared background only while the activity is in the
 * foreground.
 */
package tv.fun.flashcards.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import tv.fun.flashcards.R;
import tv.fun.flashcards.fragment.PersonCenterFunsionFragment;
import tv.fun.flashcards.fragment.PersonCenterReleaseFragment;
import tv.fun.flashcards.paysdk.sdks.PayXiaomi;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;

public class PersonalCenterActivty extends BaseActivity {

    BackgroundSurfaceView backgroundView;
    private String tag = "PersonalCenterActivty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When adShown is set, no layout or fragment is created.
        if (adShown) {
            return;
        }
        setContentView(R.layout.ps_center_layout);
        inflateOfflineView();
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    private void inflateOfflineView() {
        Fragment fragmet;
        // If PayXiaomi.isMe() returns true, PersonCenterFunsionFragment is used; otherwise
        // PersonCenterReleaseFragment.
        if (PayXiaomi.isMe()){
             fragmet =new PersonCenterFunsionFragment();
        }else {
            fragmet =new PersonCenterReleaseFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragmet)
                .commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }
    /**
     * BACK finishes the activity. Every key, BACK included, returns false without calling
     * super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }
}
