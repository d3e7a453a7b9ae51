/*
 * Each channel's pay class implements this contract: it takes a callback, starts payment from an
 * activity, and receives activity results and lifecycle events.
 */
package tv.fun.flashcards.paysdk.bean;

import android.app.Activity;
import android.content.Intent;

public interface IPayInstance {
	void setPayCallback(IPayCalback payCalback);

	void startPay(Activity activity);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
