package tv.fun.flashcards.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Calendar;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;

public class AboutActivty extends BaseActivity{
    BackgroundSurfaceView backgroundView;
    TextView versionText;
    TextView copyrightText;
    private String tag = "AboutActivty";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        inflateProgressView();
        inflateOfflineView();
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    private void inflateOfflineView(){
        //show version
        final String versionName = "V" + AppUtils.getVersionName(this, getPackageName());
        versionText.setText(versionName);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String copyright = String.format(getResources().getString(R.string.str_copyright), year);
        copyrightText.setText(copyright);


    }

    private void inflateProgressView(){
        backgroundView =(BackgroundSurfaceView) findViewById(R.id.sv_background);
        versionText = (TextView) findViewById(R.id.version);
        copyrightText = (TextView) findViewById(R.id.copyright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the -1 call in onPause, so the background is only held while this screen is
        // in front.
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        // The activity finishes on back release, but the event is still reported as not consumed.
        return false;
    }
}
