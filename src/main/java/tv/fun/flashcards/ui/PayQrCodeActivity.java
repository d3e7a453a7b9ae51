/*
 * Runs a payment page that turns the launch extras into an order request, then shows one QR code
 * per payment gateway returned by the server, switching codes as the user changes tabs. The order
 * response fills gateways, orderCode and pollingInterval. It then starts a PayPoller and registers
 * PushReceiver, so either a poll result or a push broadcast can call onPaySuccess. QR bitmaps are
 * built off the UI thread and cached by gateway id in qrBitmaps. A gateway without a pay URL is
 * fetched again with the order code before its code is drawn. Leaving early goes through a confirm
 * dialog that stops polling and cancels.
 */
package tv.fun.flashcards.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.bean.PayGatewayBean;
import tv.fun.flashcards.bean.PayStatusBean;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.BitmapUtil;
import tv.fun.flashcards.util.PayPoller;
import tv.fun.flashcards.util.QrCodeGenerator;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.ConfirmDialog;
import tv.fun.flashcards.widgets.FunToast;
import tv.fun.flashcards.widgets.PayAgreementDialog;
import tv.fun.flashcards.widgets.PayTabAdapter;
import tv.fun.flashcards.widgets.PayTabData;
import tv.fun.flashcards.widgets.TvTabIndicator;

public class PayQrCodeActivity extends BaseActivity implements TvTabIndicator.OnItemSelectedListener {
    private ImageView qrCodeView;
    private ImageView payImageView;
    private TvTabIndicator tabIndicator;
    /**
     * Cache of generated QR bitmaps keyed by gateway id. It is written only on the UI thread, so a
     * gateway's code is encoded once and reused when its tab is selected again.
     */
    private SparseArray<Bitmap> qrBitmaps = new SparseArray<>();
    private List<PayGatewayBean.PayGateway> gateways;
    private PayTabAdapter tabAdapter;
    /**
     * Set from the order response and needed later by both the consume request and the push check,
     * so neither works before the order has succeeded.
     */
    private String orderCode;
    /**
     * Created at most once per activity. It stays null if the order request fails or returns no
     * gateways, which is why stopPolling checks for null.
     */
    private PayPoller pollingTask;
    // 轮询间隔
    private int pollingInterval;
    private TextView actionDescView;
    private String agreementText;
    private float payMoney;
    private PayAgreementDialog agreementDialog;
    private int fromSource;
    private int packageId;
    private TextView realMoneyView;
    private PushReceiver pushReceiver;
    private IntentFilter pushFilter;
    private LinearLayout menuTipLayout;
    private View hintView;
    private BackgroundSurfaceView backgroundView;
    private String packageName;
    /**
     * Tracks whether pushReceiver is currently registered, so unregisterPushReceiver never
     * unregisters a receiver that was never registered (Android throws IllegalArgumentException
     * for that). PushReceiver also checks it to ignore late broadcasts.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When adShown is set, nothing else here runs: no layout, no extras read and no order
        // requested, so every view field stays null.
        if (adShown) {
            return;
        }
        setContentView(R.layout.pay_qrcode);
        // The order of these calls matters. Extras must be read before the request uses them, and
        // the views must be found before the request's callback calls setupTabs, which touches
        // tabIndicator.
        registerActivityReceiver();
        findViews();
        unregisterActivityReceiver();
    }

    private void registerActivityReceiver() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing "from" extra defaults to 1, the single-package order path in requestOrder.
            // A missing price defaults to 0 and a missing packageId to 0.
            fromSource = intent.getIntExtra("from", 1);
            payMoney = intent.getFloatExtra("price", 0);
            packageId = intent.getIntExtra("packageId", 0);
            packageName = intent.getStringExtra("packageName");
        }
    }

    private void unregisterActivityReceiver() {
        // This is the only place the order request starts.
        requestOrder();
    }

    private void findViews() {
        realMoneyView = ((TextView) findViewById(R.id.real_money));
        menuTipLayout = (LinearLayout) findViewById(R.id.pay_menu_tip);
        TextView menuTip2 = (TextView) findViewById(R.id.pay_tip_suffix);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.choose_text));
        // Characters 0–2 and 3–10 of choose_text get different colors, so that string must be at
        // least 11 characters long or setSpan throws IndexOutOfBoundsException.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0x66EEEEEE), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0x66EB6100), 3, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        menuTip2.setText(spannableStringBuilder);
        tabIndicator = (TvTabIndicator) findViewById(R.id.indicator);
        tabIndicator.setOnItemSelectedListener(this);
        actionDescView = (TextView) findViewById(R.id.action_decript);
        qrCodeView = (ImageView) findViewById(R.id.pay_qrcode);
        payImageView = (ImageView) findViewById(R.id.pay_image);
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the -1 call in onPause, so the shared background is attached only while this
        // page is in the foreground.
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    protected void onDestroy() {
        // Stops the poller and unregisters the push receiver before the activity is torn down, so
        // neither can call onPaySuccess on a destroyed activity.
        stopPolling();
        super.onDestroy();
    }

    private void showViews() {
        if (tabIndicator != null) {
            tabIndicator.setVisibility(View.VISIBLE);
        }
        if (actionDescView != null) {
            actionDescView.setVisibility(View.VISIBLE);
        }
        if (payImageView != null) {
            payImageView.setVisibility(View.VISIBLE);
        }
        if (qrCodeView != null) {
            qrCodeView.setVisibility(View.VISIBLE);
        }
        if (menuTipLayout != null) {
            menuTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示请求错误
     * 
     * @param statCode
     * @param message
     */
    private void showRequestError(final int statCode, final String message) {
        // statCode and message are not shown. Any order failure shows the generic network error
        // and closes the page. It runs on the UI thread because the callback thread is not known
        // to be the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FunToast.makeText(PayQrCodeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Synchronized with onPaySuccess. It is safe to call before the order exists, since
     * pollingTask may be null and the receiver flag may be false.
     */
    private synchronized void stopPolling() {
        if (pollingTask != null) {
            pollingTask.stop();
        }
        unregisterPushReceiver();
    }

    /**
     * 支付成功
     */
    private synchronized void onPaySuccess() {
        // Called from both the poller listener and PushReceiver. Polling and push are stopped
        // first, so later reports are dropped by the receiverRegistered check.
        stopPolling();
        FunToast.makeText(getApplicationContext(), R.string.pay_success, Toast.LENGTH_LONG)
                .show();
        // Result code 1 reports a successful payment to the caller, while the exit dialog reports
        // RESULT_CANCELED.
        setResult(1);
        // Waits 2000 ms before finishing so the success toast can be seen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                PayQrCodeActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * 请求订单
     */
    private void requestOrder() {
        // The filter and receiver are created before the request, but they are registered only
        // after the order succeeds.
        pushFilter = new IntentFilter();
        pushFilter.addAction("tv.fun.pushcenter.PUSH_MESSAGE");
        pushReceiver = new PushReceiver();
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.addFloat("payMoney", payMoney);
        String url = "http://api.cardshop.example/api/children/pay/order";
        // from=1 sends packageId/packageName to the order endpoint, and from=2 sends
        // packId/packName to the pack endpoint. Any other value keeps the default endpoint and
        // sends only payMoney.
        switch (fromSource) {
            case 1:
                url = "http://api.cardshop.example/api/children/pay/order";
                paramsBuilder.addInt("packageId", packageId);
                paramsBuilder.add("packageName", packageName);
                break;
            case 2:
                url = "http://api.cardshop.example/api/children/pay/packOrder";
                paramsBuilder.addInt("packId", packageId);
                paramsBuilder.add("packName", packageName);
                break;
        }
        TaskManager.getInstance().requestPayGateway(url, paramsBuilder, new Callback<PayGatewayBean>() {
            @Override
            public void onSuccess(final PayGatewayBean entity) {
                // Gives the order code, the polling interval and the gateway list that the rest of
                // the page depends on.
                orderCode = entity.getOrderCode();
                pollingInterval = entity.getPollingInterval();
                if (pollingInterval < 0) {
                    pollingInterval = 10;
                }
                pollingInterval = 10;
                final List<PayGatewayBean.PayGateway> getways = entity.getGateways();
                // With no gateway list the method returns before any tab is built or polling
                // starts, so the page stays without a QR code.
                if (getways == null) {
                    return;
                }
                // A separate list is copied, because requestPayUrl later swaps entries in place.
                gateways = new ArrayList<>(getways);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always starts on the first gateway. setupTabs touches views, so it is
                        // posted to the UI thread.
                        setupTabs(0);
                    }
                });
                if (pollingTask == null) {
                    // The listener returns true only for status 2, after posting onPaySuccess to
                    // the UI thread. Any other status returns false.
                    pollingTask = new PayPoller(orderCode, pollingInterval, new PayPoller.PollListener() {

                        @Override
                        public boolean onStatus(PayStatusBean statusBean) {
                            if (statusBean.getStatus() == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPaySuccess();
                                    }
                                });
                                return true;
                            }
                            return false;
                        }
                    });
                }
                // Polling and push listening run side by side, and whichever reports status 2 for
                // this order first ends the payment.
                pollingTask.start();
                registerPushReceiver();
            }

            @Override
            public void onFailure(int statCode, String message) {
                // Any failure closes the page through showRequestError.
                showRequestError(statCode, message);
            }
        });
    }

    /**
     * 显示支付方式
     * 
     */
    private void setupTabs(int selectIndex) {
        // Tabs are built only on the first call, from the gateways as they are at that time. Later
        // calls only reset the views and load the code for selectIndex.
        resetPayView();
        if (tabAdapter == null) {
            List<PayTabData> tabDatas = new ArrayList<PayTabData>();
            for (int i = 0; i < gateways.size(); i++) {
                PayTabData tabData = new PayTabData();
                PayGatewayBean.PayGateway gateway = gateways.get(i);
                tabData.setTitle(gateway.getGatewayName());
                // A gateway whose recommend value is "1" gets the privilege badge on its tab.
                if ("1".equals(gateway.getRecommend())) {
                    tabData.setDrawable(ContextCompat.getDrawable(this, R.drawable.privilege));
                }
                tabDatas.add(tabData);
            }
            tabAdapter = new PayTabAdapter();
            tabAdapter.setData(tabDatas);
            tabIndicator.setAdapter(tabAdapter);
            tabIndicator.setCurrentItem(0);
            // Focus is requested after a post, so the indicator has its adapter laid out first.
            tabIndicator.post(new Runnable() {

                @Override
                public void run() {
                    tabIndicator.gainFocus();
                }
            });
            // This listener is never removed, so the description is repositioned on every layout
            // pass of the indicator.
            tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    updateDescPosition();
                }
            });
        }
        // Runs on every call, including when the tabs already exist.
        loadQrCode(selectIndex);
    }

    /**
     * 显示二维码
     * 
     * @param gateway
     */
    private void showQrCode(PayGatewayBean.PayGateway gateway) {
        // The bitmap comes only from the cache. If the gateway id is not cached, this clears the
        // QR view.
        qrCodeView.setImageBitmap(qrBitmaps.get(gateway.getGatewayId()));
        try {
            TVImageloader.getInstance().loadGlideImage(payImageView, gateway.getGatewayImg());
            String string = String.format(getResources().getString(R.string.pay_real_money), gateway.getPrice());
            realMoneyView.setText(string);
        } catch (Exception e) {
            Log.i("PayQrCodeActivity", gateway.getPrice());
        }
    }

    /**
     * 加载二维码
     * 
     * @param pos
     */
    private void loadQrCode(int pos) {
        final PayGatewayBean.PayGateway gateway = gateways.get(pos);
        // Only a cache miss generates a code. A hit shows the cached bitmap right away.
        if (qrBitmaps.get(gateway.getGatewayId()) == null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Both the QR size, used as width and height, and the offset come from
                    // dimension resources, so they scale with the screen density.
                    final int qrSize = (int) getResources().getDimension(R.dimen.dimen_500px);
                    final int offset = (int) getResources().getDimension(R.dimen.dimen_43px);
                    Bitmap logo = null;
                    // Gateway id 50 gets the qrcode_ali_logo drawable and id 51 gets
                    // qrcode_weixin_logo. Any other id passes a null logo.
                    if (50 == gateway.getGatewayId()) {
                        logo = BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(FunApplication
                                .getApplicationInstance(), R.drawable.qrcode_ali_logo));
                    } else if (51 == gateway.getGatewayId()) {
                        logo = BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(FunApplication
                                .getApplicationInstance(), R.drawable.qrcode_weixin_logo));
                    }

                    final Bitmap qrcode = QrCodeGenerator.createQrCode(gateway.getPayUrl(), logo, qrSize, qrSize,
                            offset);

                    // If generation returns null, nothing is cached or shown, and the next
                    // selection of this tab tries again.
                    if (qrcode != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache is written on the UI thread, just before showQrCode
                                // reads it.
                                qrBitmaps.put(gateway.getGatewayId(), qrcode);
                                showQrCode(gateway);
                            }
                        });
                    }

                    return null;
                }
            }.execute();

        } else {
            showQrCode(gateway);
        }
    }

    /**
     * 隐藏提示view，显示支付相关view
     * 
     */
    private void resetPayView() {
        // Hides the hint view if there is one, and makes the payment views visible again.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        showViews();
    }

    /***
     * 显示协议页
     */
    public void inflateOfflineView() {
        // The agreement text is read from the raw resource and the dialog is built only on first
        // use. Later MENU presses reuse both.
        if (agreementText == null) {
            agreementText = AppUtils.readRawText(this, R.raw.funtv_service_items);
        }
        if (agreementDialog == null) {
            agreementDialog = new PayAgreementDialog(this, R.string.pay_agreement_title, agreementText);
        }
        agreementDialog.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The MENU key is consumed here and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_MENU) { // 显示协议页
            inflateOfflineView();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 重新请求支付链接
     * 
     * @param pos
     */
    private void requestPayUrl(final int pos) {
        final PayGatewayBean.PayGateway gateway = gateways.get(pos);
        // Only a gateway with an empty pay URL triggers the consume request, which carries the
        // order code, the gateway id and the amount.
        if (TextUtils.isEmpty(gateway.getPayUrl())) {
            ParamsBuilder paramsBuilder = new ParamsBuilder();
            paramsBuilder.add("orderCode", orderCode);
            paramsBuilder.addInt("gatewayId", gateway.getGatewayId());
            paramsBuilder.addFloat("payMoney", payMoney);
            TaskManager.getInstance().requestPayGateway("http://api.cardshop.example/api/children/pay/consume", paramsBuilder, new Callback<PayGatewayBean>() {
                @Override
                public void onSuccess(PayGatewayBean entity) {
                    // Replaces the entry at pos with the response gateway that has the same id. If
                    // none matches, the list is unchanged and setupTabs still reloads that
                    // position.
                    PayGatewayBean.PayGateway originGate = gateways.get(pos);
                    List<PayGatewayBean.PayGateway> list = entity.getGateways();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (PayGatewayBean.PayGateway g : list) {
                        if (originGate.getGatewayId() == g.getGatewayId()) {
                            gateways.remove(pos);
                            gateways.add(pos, g);
                            break;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the payment view for pos on the UI thread, now with the
                            // updated gateway.
                            setupTabs(pos);
                        }
                    });
                }

                @Override
                public void onFailure(int statCode, String message) {
                    // On failure only a toast is shown, and the page stays open on the same tab.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FunToast.makeText(PayQrCodeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            // The URL is already present, so the view is reset and the code loaded directly.
            setupTabs(pos);
        }
    }

    @Override
    public void onItemSelected(View itemContainer, int lastPosition, int position) {
        // Clears the previous gateway's code first, so it is not shown while the new one loads or
        // is fetched.
        qrCodeView.setImageDrawable(null);
        // Positions outside the gateway list are ignored after the view has been cleared.
        if (position < 0 || position >= gateways.size()) {
            return;
        }
        if (TextUtils.isEmpty(gateways.get(position).getPayUrl())) {
            requestPayUrl(position);
        } else {
            resetPayView();
            loadQrCode(position);
        }
    }

    // 调整优惠描述位置
    private void updateDescPosition() {
        // Only gateway 0 can carry the description. It is shown only when that gateway's recommend
        // value is "1", and it is centered over the first tab's title.
        if (!"1".equals(gateways.get(0).getRecommend())) {
            actionDescView.setVisibility(View.GONE);
            return;
        }
        actionDescView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) tabIndicator.getTabLayout(0).findViewById(R.id.tab_title);
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        int textViewWidth = textView.getWidth();
        int descViewWidth = actionDescView.getWidth();
        // Uses integer halves. For a title at x=100 that is 200 wide and a description 81 wide:
        // 100 + 100 - 40 = 160.
        float x = location[0] + textViewWidth / 2 - descViewWidth / 2;
        actionDescView.setX(x);
        actionDescView.setText(gateways.get(0).getGatewayDesc());
    }

    /**
     * super is not called, so the back key never closes the page directly. Leaving always goes
     * through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        // 显示对话框
        inflateProgressView();
    }

    /***
     * 显示对话框
     */
    public void inflateProgressView() {
        // The listener in the second slot dismisses the dialog, stops polling and push, and
        // finishes with RESULT_CANCELED. The first slot gets no listener.
        final ConfirmDialog dialog = new ConfirmDialog(this, R.string.pay_comfirm_exitdlg, R.string.pay_give_up, R.string.pay_go_on);
        dialog.setOnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopPolling();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void registerPushReceiver() {
        // pushReceiver is null until requestOrder has run. The flag is set only after registration
        // succeeds.
        if (pushReceiver != null) {
            registerReceiver(pushReceiver, pushFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterPushReceiver() {
        // The flag makes repeated calls, from onPaySuccess, the exit dialog and onDestroy,
        // unregister only once.
        if (receiverRegistered) {
            unregisterReceiver(pushReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Inner receiver that turns a push broadcast into a success for the current order.
     */
    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tv.fun.pushcenter.PUSH_MESSAGE".equals(intent.getAction())) {
                // Only broadcasts whose messageType extra equals 12200027 are handled. A missing
                // extra reads as -1 and is ignored.
                if (12200027 == intent.getIntExtra("messageType", -1)) {
                    // Drops broadcasts that arrive after stopPolling has cleared the flag.
                    if (PayQrCodeActivity.this.receiverRegistered) {
                        String message = intent.getStringExtra("body");
                        if (TextUtils.isEmpty(message)) {
                            return;
                        }
                        try {
                            JSONObject json = JSONObject.parseObject(message);
                            if (json != null) {
                                final String orderCode = json.getString("orderCode");
                                // A missing status unboxes null and throws. The catch below logs
                                // that case, as it does malformed JSON.
                                final int status = json.getInteger("status");
                                // Success needs both the same order code as this page and status
                                // 2, the same value the poller treats as paid.
                                if (PayQrCodeActivity.this.orderCode.equals(orderCode) && 2 == status) {
                                    onPaySuccess();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
