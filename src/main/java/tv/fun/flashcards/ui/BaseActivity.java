/*
 * Redirects to the start-up advert: when the application's launch mode is 1, onCreate opens
 * AdvertiseActivity.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends BaseActivity0
{
    boolean adShown = false;
    boolean restartOnExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v("BaseActivity", "BaseActivity onCreate");
        if (FunApplication.getInstance().getLaunchMode() == 1)
        {
            showAdvertise();
        }
    }

    protected void showAdvertise()
    {
        Log.v("BaseActivity", "");
        Intent intent = new Intent(this, AdvertiseActivity.class);
        startActivity(intent);
        // adShown records the redirect, and finish removes this screen.
        adShown = true;
        finish();

    }
}
