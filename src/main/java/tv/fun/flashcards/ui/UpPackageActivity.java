/*
 * Shows the purchasable packages for a topic id from the intent, fetched through TaskManager into
 * a RecyclerView or replaced by an error panel. Picking a package opens a pay screen for a result;
 * when isFunChannel is false and the account is the default one, an account dialog opens instead.
 * A result of 1 refetches the list and passes 1 back to the caller. A reconnect refetches when the
 * list is empty, and the background surface gets type 1 on resume.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.adapter.UpPackageAdapter;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.UpPackageResponse;
import tv.fun.flashcards.bean.UpPackageList;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.ui.PayActivity;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.UpPackageLayoutManager;

public class UpPackageActivity extends BaseActivity {
	private static int initialFlag = 1;
	private final String requestTag = "getUpPackage";
	BackgroundSurfaceView backgroundView;
	UpPackageAdapter.PackageSelectListener itemClickListener = new UpPackageAdapter.PackageSelectListener() {

			@Override
			public void onPackageSelected(UpPackageList.UpPackageItemBean item) {//点击了某个包
				if(!DeviceUtil2.isFunChannel()){//非FUN渠道验证用户信息
					// Only on this path is the account checked; otherwise payment starts directly.
					if(LoginHelper.INSTANCE.isDefaultAccountId()) {
						LoginHelper.INSTANCE.showCreateAccountDialog(recyclerView.getContext());
						return;
					}
				}
				startPayment(item);
			}
		};
	private RecyclerView recyclerView;
	private UpPackageAdapter adapter;
	private LinearLayout noDataLayout;
	private ImageView emptyImage;
	private int topicId;

	private String topicName;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When adShown from the base class is true, no layout, list or fetch is set up.
		if(adShown){
			return;
		}
		setContentView(R.layout.up_package_layout);
		// Reads the topicid and name extras; this must come before the fetch, which builds its
		// request from topicId, 0 when the extra is missing.
		inflateProgressView();
		registerActivityReceiver();

		inflateOfflineView();
	}



	private void inflateOfflineView() {
		UpPackageLayoutManager layoutManager =
				new UpPackageLayoutManager(this, LinearLayoutManager.VERTICAL);
		emptyImage = (ImageView) findViewById(R.id.im_name);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemViewCacheSize(10);
		adapter = new UpPackageAdapter(this);
		adapter.setListener(itemClickListener);
		recyclerView.setAdapter(adapter);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
	}

	/**
	 * The price and id strings are parsed with Float.parseFloat and Integer.parseInt, which throw
	 * NumberFormatException on non-numeric text. The SDK flag picks the pay screen, and the stat
	 * is reported after launch.
	 */
	public void startPayment(UpPackageList.UpPackageItemBean item) {
		Intent payIntent = new Intent();
		payIntent.putExtra("from", 2);
		payIntent.putExtra("price", Float.parseFloat(item.getPrice()));
		payIntent.putExtra("packageId", Integer.parseInt(item.getId()));
		payIntent.putExtra("packageName", item.getName());
		if(FunPaySDK.getInstance().isUsingObrilorPay()) {
			payIntent.setClass(FunApplication.getApplicationInstance(), PayQrCodeActivity.class);
		} else {
			payIntent.setClass(FunApplication.getApplicationInstance(), PayActivity.class);
		}
		startActivityForResult(payIntent, 0);
        StatReporter.reportUnlockByRmb(ChannelInfo.INSTANCE.getChannelId(),ChannelInfo.INSTANCE.getChannelName());
	}

	/**
	 * Only reads intent extras.
	 */
	private void inflateProgressView() {
		topicId = getIntent().getIntExtra("topicid", 0);
		topicName = getIntent().getStringExtra("name");



	}

	/**
	 * Sends the package request under requestTag so onDestroy can cancel it; both callbacks post
	 * to the UI thread.
	 */
	private void registerActivityReceiver() {
		TaskManager.getInstance().setContext(this);
		SimpleRequest request = new SimpleRequest(requestTag, topicId + "");
		TaskManager.getInstance().fetchUpPackages(request, new Callback<UpPackageResponse>() {
			@Override
			public void onSuccess(final UpPackageResponse response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-empty list shows the list and replaces the adapter data; the
						// data-preparing error is shown otherwise.
						if (response.getPackageList() != null && response.getPackageList().getList().size() != 0) {
							unregisterActivityReceiver();
							// Notifies only when replacePackages reports a change.
							if (adapter.replacePackages(response.getPackageList())) {
								adapter.notifyDataSetChanged();
							}
						} else {
							showError(R.string.str_data_preparing);
						}
					}
				});

			}

			@Override
			public void onFailure(final int errCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Log.v("CategoryActivity", "errCode:" + errCode + " msg:" + msg);
						showError(R.string.connect_timeout);


					}
				});

			}
		});
	}

	/**
	 * Shows the list and hides the error panel.
	 */
	private void unregisterActivityReceiver() {
		recyclerView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the list and shows the error panel with the given message.
	 */
	private void showError(int stringId) {
		recyclerView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) noDataLayout.findViewById(R.id.tv_error);
		textView.setText(stringId);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back release finishes here, and super still dispatches, so onKeyUp also sees the same
		// release.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// isOffline comes from the base class; when it is set, the whole app is killed after
			// finishing.
			if (isOffline) {
				killApp(FunApplication.getApplicationInstance());
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundManager.getInstance().attachBackground(backgroundView,1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No type exists for -1, so the view is given null while paused.
		BackgroundManager.getInstance().attachBackground(backgroundView,-1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskManager.getInstance()
				.cancel(requestTag);
	}

	@Override
	public void onNetworkStateChanged(NetworkListener.NetworkState state) {
		switch (state) {
			case DISCONNECTED:
				showOffline();
				break;
			case CONNECTED:
				hideOffline();
				// Refetches only when nothing is shown yet, so a reconnect does not reload a
				// visible list.
				if (adapter != null && adapter.getItemCount() <= 0) {
					registerActivityReceiver();
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("CategoryActivity", "onActivityResult, pay resultCode:" + resultCode);
		switch (resultCode) {
			case RESULT_CANCELED:
				Log.v("CategoryActivity", "pay failed or cancelld!");
				setResult(RESULT_CANCELED);
				break;
			case 1:
				Log.v("CategoryActivity", "pay successed!");
				//直接更新界面
				registerActivityReceiver();
				setResult(1);
				break;
		}
	}
}
