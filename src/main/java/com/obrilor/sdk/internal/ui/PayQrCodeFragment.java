/*
 * Runs a pay screen for one order. It fetches the payment gateways, creates an order for a gateway
 * when needed, draws that order's pay URL as a QR code and polls a status endpoint until the
 * payment succeeds or fails. onCreateView calls loadData, which downloads each gateway's image and
 * then calls getPayOrder for the selected tab. A successful order is cached by gateway id, the
 * tabs are redrawn on the main thread and polling starts on a HandlerThread. The bitmap and order
 * maps are read and written from network callbacks, AsyncTask workers and the main thread.
 */
package com.obrilor.sdk.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import com.obrilor.sdk.internal.bean.request.PayOrderRequest;
import com.obrilor.sdk.internal.bean.response.PayGatewayResponse;
import com.obrilor.sdk.internal.bean.response.PayOrderResponse;
import com.obrilor.sdk.internal.task.ISdkInterfaceImpl;
import tv.fun.flashcards.widgets.PayTabAdapter;
import tv.fun.flashcards.widgets.PayTabData;
import com.obrilor.sdk.internal.ui.widget.ProgressDialog;
import tv.fun.flashcards.widgets.TvTabIndicator;
import com.obrilor.sdk.util2.DeviceBrand;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import tv.fun.flashcards.util.BitmapUtil;
import com.obrilor.sdk.utils.ReportHelper;
import com.obrilor.sdk.utils.SystemPropertyUtil;
import tv.fun.flashcards.util.QrCodeGenerator;
import com.obrilor.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives tab selections from the indicator, so picking a tab switches the gateway whose QR code
 * is shown.
 */
public class PayQrCodeFragment extends Fragment implements TvTabIndicator.OnItemSelectedListener {
    private static final String TAG = PayQrCodeFragment.class.getSimpleName();
    private static final String KEY_DATA = "data";

    /**
     * Value of a gateway's recommend field that marks it as recommended; such a tab gets the
     * privilege drawable, and its pay_desc is shown under it.
     */
    private static final String ACTION_TAG = "1";
    /**
     * Copy of the gateways from the last successful load, or null when that response had no data.
     * Indexes match tab positions, because refreshUI builds the tabs in list order.
     */
    private List<PayGatewayResponse.PayGateway> mPayGatewayList;
    private TvTabIndicator mTabIndicator;
    private PayTabAdapter mTabAdapter;
    private PayOrderData mData;
    private ImageView mDcriptView;
    private ImageView mQrCodeView;

    private AtomicBoolean cancel = new AtomicBoolean(false);
    /**
     * Gateway images keyed by their gateway_img URL, filled in loadData's success callback.
     * Gateways sharing a URL share one entry.
     */
    private HashMap<String, Bitmap> mDcriptBtm = new HashMap<>();
    /**
     * Orders keyed by gateway id. An entry means an order already exists for that gateway, so
     * selecting its tab redraws from cache instead of sending a new request.
     */
    private HashMap<String, PayOrderResponse.PayQrCode> mPayOrderResponse = new HashMap<>();
    /**
     * Generated QR bitmaps keyed by gateway id, filled by displayImage's background task so that
     * reselecting a tab skips generation.
     */
    private HashMap<String, Bitmap> mQrCodeBtm = new HashMap<>();

    private TextView mDecript;
    private View mStubRoot;
    private TextView mCheckNetBtn;
    private TextView mReloadBtn;
    private RelativeLayout mPayLayout;
    private TextView mRealPrice;
    private LinearLayout mMenuTipView;
    private TextView mMenuTip;
    private View mRootView;
    private PayAgreementDialog mPayAgreementDialog;
    private String mText;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private static final String URL_PAY_POLLING = "https://pay.example/app/v1/sdk/pay/status";
    private ProgressDialog mLoadingDialog;

    /**
     * QR bitmap that displayImage picked from the cache for the gateway being drawn.
     */
    private Bitmap mBitmap;

    /**
     * Tab index last selected; it starts at 0, so the first load orders the first gateway. Async
     * callbacks read it to decide which gateway to draw.
     */
    private int mSelectedPosition;

    /**
     * Number of status checks sent so far. Scheduling stops once it reaches 360; at 5000 ms apart
     * that is 360 × 5 s = 1800 s, about 30 minutes.
     */
    private int pollingNum;

    /**
     * True while a status check is scheduled. It keeps startPolling from starting twice and lets a
     * queued run exit after stopPolling.
     */
    private boolean polling = false;

    /**
     * Inflates the layout, binds the views, sets the menu tip colors and the help number, reports
     * entry, then starts loadData, which shows a loading dialog until gateways arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.pay_qrcode, container, false);
        mPayLayout =(RelativeLayout) mRootView.findViewById(R.id.pay_price_layout);
        mRealPrice = (TextView) mRootView.findViewById(R.id.real_money);
        mMenuTipView =(LinearLayout) mRootView.findViewById(R.id.pay_menu_tip);
        mMenuTip = (TextView) mRootView.findViewById(R.id.pay_tip_suffix);
        SpannableStringBuilder builder= new SpannableStringBuilder(getResources().getString(R.string.choose_text));
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(0x66eeeeee);
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(0x66eb6100);
        // Characters 0–2 get the first color and characters 3–10 the second, so choose_text must
        // be at least 11 characters long, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(whiteSpan, 0,3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(orangeSpan, 3,11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mMenuTip.setText(builder);
        TextView tel = (TextView) mRootView.findViewById(R.id.pay_tip_tel);
        // The brand comes from a system property and may be null, which skips the first branch.
        String brand = SystemPropertyUtil.getSystemProperty("ro.build.brand");
        // On devices whose brand contains one of these three strings the help phone line is
        // cleared. Obrilor-platform devices with a "obrilor" brand get help_tel_fun. All others
        // keep the layout's text.
        if (brand != null && (brand.toLowerCase(Locale.getDefault()).contains("cvte") || brand.toLowerCase(Locale.getDefault()).contains("cultraview") || brand.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            tel.setText("");
        } else if (Utils.isFunTVPlatform(getActivity())) {
            String deviceBrand = DeviceBrand.getBrand(getActivity());
            if (deviceBrand != null && deviceBrand.contains("obrilor")) {
                tel.setText(R.string.help_tel_fun);
            }
        }
        mTabIndicator = (TvTabIndicator) mRootView.findViewById(R.id.indicator);
        mTabIndicator.setOnItemSelectedListener(this);
        mDecript = (TextView) mRootView.findViewById(R.id.action_decript);
        mQrCodeView = (ImageView) mRootView.findViewById(R.id.pay_qrcode);
        mDcriptView = (ImageView) mRootView.findViewById(R.id.pay_image);
        // mData must be set by the constructor (or restored in onCreate) before the view is
        // created; it is read here and by every request.
        ReportHelper.reportPayEnter(getActivity(), mData.getAccountName());
        loadData();
        return mRootView;
    }

    /**
     * Clears both images and hides the price and tip so nothing from the previous gateway stays
     * visible. With a cached order it redraws from the caches. Otherwise it shows loading and
     * requests an order, and that request's success callback redraws the current tab.
     */
    @Override
    public void onItemSelected(View v, int parentIndex, int position) {

        mDcriptView.setImageDrawable(null);
        mQrCodeView.setImageDrawable(null);
        mPayLayout.setVisibility(View.INVISIBLE);
        mMenuTipView.setVisibility(View.INVISIBLE);
        // Stored before the request so callbacks that finish later draw whichever tab is current
        // at that moment.
        mSelectedPosition = position;
        PayGatewayResponse.PayGateway payGateway = mPayGatewayList.get(position);

        PayOrderResponse.PayQrCode payQrCode = mPayOrderResponse.get(payGateway.gateway_id);
        if (payQrCode != null) {
            updateData(payGateway);
        } else {
            showLoading(true);
            getPayOrder(position);
            return;
        }
    }

    /**
     * Builds one tab per gateway, titled with gateway_name and marked when recommended. The
     * adapter is created on the first call only; later calls keep it and just redraw the images
     * for position po.
     */
    private void refreshUI(List<PayGatewayResponse.PayGateway> payGatewayList, int po) {
        hideEmptyView();
        List<PayTabData> list = new ArrayList<>();
        for (int i = 0; i < payGatewayList.size(); i++) {
            PayTabData tabData = new PayTabData();
            tabData.setTitle(payGatewayList.get(i).gateway_name);
            if(ACTION_TAG.equals(payGatewayList.get(i).recommend))
            tabData.setDrawable(getResources().getDrawable(R.drawable.privilege));
            list.add(tabData);
        }
        if (mTabAdapter == null) {
            mTabAdapter = new PayTabAdapter();
            mTabAdapter.setData(list);
            mTabIndicator.setAdapter(mTabAdapter);
            // Posted so focus is requested after the new tabs have been attached and laid out.
            mTabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    mTabIndicator.gainFocus();
                }
            });
            // A tab's screen position is known only after layout, so the description for the first
            // tab is repositioned on every layout pass.
            mTabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showActionDecript(0);
                }
            });
        }

        // po must be a valid index into payGatewayList.
        PayGatewayResponse.PayGateway payGateway = payGatewayList.get(po);
        displayImage(payGateway);

    }

    /**
     * Hides the description unless gateway i is recommended; otherwise shows its pay_desc centered
     * under tab i's title. Example: a title at x = 200 with width 121 and a description of width
     * 80 give 200 + 60 − 40 = 220, since each half uses integer division.
     */
    private void showActionDecript(int i) {

        if (!ACTION_TAG.equals(mPayGatewayList.get(i).recommend)) {
            mDecript.setVisibility(View.GONE);
            return;
        }

        mDecript.setVisibility(View.VISIBLE);

        View child = mTabIndicator.getTabLayout(i);
        TextView indicatorItem = (TextView) child.findViewById(R.id.tab_title);

        // Center the description horizontally under the tab title
        int[] childLoc = new int[2];
        indicatorItem.getLocationOnScreen(childLoc);
        int childWidth = indicatorItem.getWidth();
        int decriptWidth = mDecript.getWidth();

        float x = childLoc[0] + childWidth / 2 - decriptWidth / 2;
        mDecript.setX(x);

        mDecript.setText(mPayGatewayList.get(i).pay_desc);
    }

    /**
     * Shows loading and requests the gateways for this account, commodity and amount. On failure
     * it shows a toast and the empty view, notifies the order callback and reports a failure with
     * 10. On success it stores the list, downloads the images and requests the selected gateway's
     * order. The reload button calls it again.
     */
    private void loadData() {

        showLoading(true);

        Common2Request request = new Common2Request(mData.getAccountName(), mData.getCommodityId(), mData.getPayMoney());

        ISdkInterfaceImpl.getInstance().getPayGateway(request, new IRequestCallback<PayGatewayResponse>() {
            @Override
            public void onFailure(final int errCode, final String msg) {
                Log.i(TAG, "loadData(), onFailure(), errCode=" + errCode + ", msg=" + msg);
                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "loadData(), onFailure(), getActivity() is null.");
                    return;
                }
                // The toast and views are changed through runOnUiThread rather than directly in
                // the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting this
                        // runnable and running it.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            Log.i(TAG, "loadData(), onFailure(), runOnUiThread(), getActivity() is null.");
                            return;
                        }
                        Toast.makeText(activity, R.string.toast_load_failed, Toast.LENGTH_SHORT).show();
                        showEmptyView();

                        showLoading(false);
                    }
                });
                // Runs on the callback's thread right away, without waiting for the posted UI
                // work.
                onPayOrderFailed(errCode, msg);
                ReportHelper.reportGetQrCodeFailed(activity, mData.getAccountName(), 10, errCode);
            }

            @Override
            public void onSuccess(PayGatewayResponse payGatewayResponse) {
                List<PayGatewayResponse.PayGateway> list = payGatewayResponse.getData();
                // Copied so that later changes to the response's list don't reach this screen.
                // When it is null, getPayOrder returns without sending a request.
                mPayGatewayList = list != null ? new ArrayList<>(list) : null;
                if (mPayGatewayList != null) {
                    for(int i = 0; i < mPayGatewayList.size(); i++){
                        PayGatewayResponse.PayGateway payGateway = mPayGatewayList.get(i);
                        // Downloads each gateway image one after another inside the callback; the
                        // result may be null, and displayImage then leaves the image view empty.
                        Bitmap bitmap = HttpClient.getImageInputStream(payGateway.gateway_img);
                        mDcriptBtm.put(payGateway.gateway_img,bitmap);
                    }
                }

                // The selected gateway's order (the first one's at the start) is requested up
                // front so its tab has a QR code without a selection.
                getPayOrder(mSelectedPosition);
            }
        });
    }

    /**
     * Validates po, then requests an order for that gateway using this order's data and a
     * BigDecimal built from the pay amount. On success it caches the QR data, redraws, reports
     * order success with an empty sign and starts polling. On failure it shows the empty view and
     * reports the failure.
     */
    private void getPayOrder(final int po) {
        if (mPayGatewayList == null || po < 0 || po >= mPayGatewayList.size()) {
            Log.i(PayQrCodeFragment.class.getSimpleName(), "getPayOrder(), params invalid.");
            return;
        }
        final PayGatewayResponse.PayGateway payGateway = mPayGatewayList.get(po);
        PayOrderRequest request = new PayOrderRequest(mData.getAccountName(), mData.getAppOrderCode(), mData.getOrderType(),
                new BigDecimal(mData.getPayMoney()), payGateway.gateway_id, mData.getCommodityName(), mData.getCommodityId(),
                mData.getCommodityCount(), mData.getServerId(), mData.getServerName());
        IRequestCallback callback = new IRequestCallback<PayOrderResponse>() {
            @Override
            public void onSuccess(PayOrderResponse payOrderResponse) {
                final PayOrderResponse.PayQrCode payQrCode = payOrderResponse.getPayQrCode();
                // Keyed by the gatewayId from the response, while onItemSelected and displayImage
                // look it up by the list's gateway_id, so the two values must match for the cache
                // to hit.
                mPayOrderResponse.put(payQrCode.gatewayId, payQrCode);
                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onSuccess(), getActivity() is null.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses mSelectedPosition rather than po, so if the user has moved on, the
                        // tab chosen now is drawn.
                        refreshUI(mPayGatewayList, mSelectedPosition);
                    }
                });
                onPayOrderSuccess("");
                // Does nothing if polling is already running or no pay result callback is
                // registered. Polling checks the app order code, so one loop covers every gateway.
                startPolling();
                // Reports 1 for gateway id "51" and 2 for any other gateway.
                ReportHelper.reportGetQrCodeSuccess(activity, mData.getAccountName(), "51".equalsIgnoreCase(payGateway.gateway_id) ? 1 : 2);
            }

            @Override
            public void onFailure(final int errCode, final String msg) {
                Log.i(TAG, "getPayOrder(), onFailure(), errCode=" + errCode + ", msg=" + msg);
                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onFailure(), getActivity() is null.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                        showLoading(false);
                    }
                });
                onPayOrderFailed(errCode, msg);
                ReportHelper.reportGetQrCodeFailed(activity, mData.getAccountName(), "51".equalsIgnoreCase(payGateway.gateway_id) ? 1 : 2, errCode);
            }
        };
        ISdkInterfaceImpl.getInstance().getPayOrder(request, callback);
    }


    /**
     * Hides the empty view and the loading dialog, shows the content views again, then draws the
     * gateway from the caches.
     */
    private void updateData(PayGatewayResponse.PayGateway payGateway) {
        hideEmptyView();
        displayImage(payGateway);
    }

    /**
     * Shows the gateway's downloaded image if there is one. Then it uses the cached QR bitmap when
     * both an order and a bitmap exist; otherwise it builds the QR code in an AsyncTask.
     */
    private void displayImage(PayGatewayResponse.PayGateway payGateway) {
        Bitmap cbitmap = mDcriptBtm.get(payGateway.gateway_img);
        if (cbitmap != null) {
            mDcriptView.setImageBitmap(cbitmap);
        }
        // mBitmap is reset here to keep an earlier gateway's bitmap from being shown.
        mBitmap = null;
        PayOrderResponse.PayQrCode payQrCode = mPayOrderResponse.get(payGateway.gateway_id);
        if (payQrCode != null) {
            mBitmap = mQrCodeBtm.get(payGateway.gateway_id);
        }
        if (mBitmap != null) {
            mQrCodeView.setImageBitmap(mBitmap);
            mPayLayout.setVisibility(View.VISIBLE);
            mRealPrice.setText(mData.getPayMoney() + " ");
            mMenuTipView.setVisibility(View.VISIBLE);
        } else {
            // Builds a square QR code of dimen_500px with a center logo of dimen_43px. Gateway
            // "50" uses qrcode_ali_logo, "51" uses qrcode_weixin_logo and any other gateway gets
            // no logo.
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    final int size = (int)getResources().getDimension(R.dimen.dimen_500px);
                    final int center_size = (int) getResources().getDimension(R.dimen.dimen_43px);
                    Bitmap logoBtm = null;
                    if("50".equalsIgnoreCase(payGateway.gateway_id)) {
                        logoBtm = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.qrcode_ali_logo));
                    } else if("51".equalsIgnoreCase(payGateway.gateway_id)) {
                        logoBtm = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.qrcode_weixin_logo));
                    }
                    // Read again in the background; without an order nothing is drawn or cached,
                    // and the price stays hidden.
                    PayOrderResponse.PayQrCode payQrCode = mPayOrderResponse.get(payGateway.gateway_id);
                    Bitmap qrBitmap = null;
                    if (payQrCode != null) {
                        qrBitmap = QrCodeGenerator.createQrCode(payQrCode.payUrl, logoBtm, size, size, center_size);
                    }
                    if (qrBitmap != null) {
                        final Bitmap shownBitmap = qrBitmap;
                        Activity activity = getActivity();
                        if (activity == null) {
                            Log.i(TAG, "displayImage(), doInBackground(), getActivity() is null.");
                            return null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The selection may have changed while the code was being
                                // generated; drawing only for the still-selected gateway keeps
                                // another gateway's code from appearing.
                                if (mPayGatewayList == null || !TextUtils.equals(mPayGatewayList.get(mSelectedPosition).gateway_id, payGateway.gateway_id)) {
                                    return;
                                }
                                mQrCodeView.setImageBitmap(shownBitmap);
                                mPayLayout.setVisibility(View.VISIBLE);
                                mRealPrice.setText(mData.getPayMoney() + " ");
                                mMenuTipView.setVisibility(View.VISIBLE);
                            }
                        });
                        // Stored only when an activity was present, so later displayImage calls
                        // for this gateway take the cached path.
                        mQrCodeBtm.put(payGateway.gateway_id, shownBitmap);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Hides the content, inflates the stub the first time and wires Reload to loadData; later
     * calls just make the stub visible again. Focus moves from the tabs to Reload so it can be
     * reached with a remote.
     */
    private void showEmptyView() {
        hideView();
        if (mStubRoot == null) {
            // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
            // inflated root is kept in mStubRoot for later calls.
            mStubRoot = ((ViewStub) mRootView.findViewById(R.id.stub)).inflate();
            mCheckNetBtn = (TextView) mStubRoot.findViewById(R.id.checknet);
            mReloadBtn = (TextView) mStubRoot.findViewById(R.id.reload);
            mCheckNetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });

        } else {
            mStubRoot.setVisibility(View.VISIBLE);
        }
        mTabIndicator.lostFocus();
        mReloadBtn.requestFocus();
    }

    /**
     * Also closes the loading dialog and makes every content view visible; callers then set the
     * price and tip visibility themselves.
     */
    private void hideEmptyView() {
        if (mStubRoot != null) {
            mStubRoot.setVisibility(View.GONE);
        }
        showLoading(false);
        showView();
    }

    /**
     * Each view is null-checked so this and showView can run before the views are bound.
     */
    private void hideView() {
       if (mTabIndicator != null) {
           mTabIndicator.setVisibility(View.GONE);
       }
        if (mDecript != null) {
            mDecript.setVisibility(View.GONE);
        }
        if (mDcriptView != null) {
            mDcriptView.setVisibility(View.GONE);
        }
        if (mQrCodeView != null) {
            mQrCodeView.setVisibility(View.GONE);
        }
        if (mPayLayout != null) {
            mPayLayout.setVisibility(View.GONE);
        }
        if (mMenuTipView != null) {
            mMenuTipView.setVisibility(View.GONE);
        }
    }

    private void showView() {
        if (mTabIndicator != null) {
            mTabIndicator.setVisibility(View.VISIBLE);
        }
        if (mDecript != null) {
            mDecript.setVisibility(View.VISIBLE);
        }
        if (mDcriptView != null) {
            mDcriptView.setVisibility(View.VISIBLE);
        }
        if (mQrCodeView != null) {
            mQrCodeView.setVisibility(View.VISIBLE);
        }
        if (mPayLayout != null) {
            mPayLayout.setVisibility(View.VISIBLE);
        }
        if (mMenuTipView != null) {
            mMenuTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the polling thread. Each run POSTs the signed order params and, on retCode 200,
     * decodes data and reads status. "success" or "failed" notifies the result callback and stops
     * polling; any other outcome schedules the next check 5000 ms later. Parse errors are caught
     * and printed, then the check is retried.
     */
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // stopPolling clears the flag, so a run that was already dequeued exits here.
            if (!getPolling()) {
                return;
            }
            // 轮询次数增加1次
            ++pollingNum;

            // Blocking POST, which is why it runs on the work thread and not the main thread.
            String result = HttpClient.sendPost(URL_PAY_POLLING, buildPayPollingParams(mData.getAppOrderCode()));
            Log.i(TAG, "result = " + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resJson = JSON.parseObject(result);
                    Log.i(TAG, "resJson = " + resJson);
                    if (resJson != null) {
                        // A missing retCode makes getInteger return null, and unboxing it throws;
                        // the catch handles that and the check is retried.
                        int retCode = resJson.getInteger("retCode");
                        Log.i(TAG, "retCode = " + retCode);
                        if (retCode == 200) {
                            String data = resJson.getString("data");
                            // The data field arrives encoded and is decoded by ISdkInterfaceImpl
                            // before it is parsed as JSON.
                            String dataStr = ISdkInterfaceImpl.getInstance().decode(data);
                            Log.i(TAG, "dataStr = " + dataStr);
                            if (!TextUtils.isEmpty(dataStr)) {
                                JSONObject dataJson = JSON.parseObject(dataStr);
                                Log.i(TAG, "dataJson = " + dataJson);
                                if (dataJson != null) {
                                    String status = dataJson.getString("status");
                                    Log.i(TAG, "status = " + status);
                                    if ("success".equalsIgnoreCase(status)) {
                                        IFunPayResultCallback payResultCallback = InnerInstanceHolder.INSTANCE.getPayResultCallback();
                                        if (payResultCallback != null) {
                                            payResultCallback.onPaySuccess(null);
                                        }
                                        stopPolling();
                                        // 停止轮询，退出轮询逻辑
                                        return;
                                    } else if ("failed".equalsIgnoreCase(status)) {
                                        IFunPayResultCallback payResultCallback = InnerInstanceHolder.INSTANCE.getPayResultCallback();
                                        if (payResultCallback != null) {
                                            payResultCallback.onPayFailed(0, "");
                                        }
                                        stopPolling();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copied to a local because stopPolling can set the field to null from another thread
            // between the check and postDelayed.
            Handler handler = mWorkHandler;
            if (handler != null && pollingNum < 360) {
                handler.postDelayed(mPollingRunnable, 5000);
            }
        }
    };

    /**
     * Wraps the package name and app order code in JSON, encodes that with
     * ISdkInterfaceImpl.encode as sign, and returns JSON with the package name in clear plus the
     * sign. It needs an attached activity for the package name.
     */
    public String buildPayPollingParams(String appOrderCode) {
        JSONObject params = new JSONObject();
        params.put("appPkgName", getActivity().getPackageName());
        params.put("appOrderCode", appOrderCode);
        String sign = ISdkInterfaceImpl.getInstance().encode(JSON.toJSONString(params));
        JSONObject signParams = new JSONObject();
        signParams.put("appPkgName", getActivity().getPackageName());
        signParams.put("sign", sign);
        return JSON.toJSONString(signParams);
    }

    public boolean getPolling() {
        return polling;
    }

    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    /**
     * Synchronized with stopPolling so creating and tearing down the thread can't interleave. It
     * needs a registered pay result callback, reuses any existing thread and handler, and
     * schedules the first check 5000 ms later.
     */
    private synchronized void startPolling() {
        IFunPayResultCallback payResultCallback = InnerInstanceHolder.INSTANCE.getPayResultCallback();
        if (payResultCallback != null && !getPolling()) {
            setPolling(true);
            if (mWorkThread == null) {
                mWorkThread = new HandlerThread("pay_polling_thread");
                mWorkThread.start();
            }
            if (mWorkHandler == null) {
                // Bound to the work thread's looper so the runnable and its HTTP call stay off the
                // main thread.
                mWorkHandler = new Handler(mWorkThread.getLooper());
            }
            if (pollingNum < 360) {
                mWorkHandler.postDelayed(mPollingRunnable, 5000);
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized void stopPolling() {
        setPolling(false);
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mWorkThread != null) {
            mWorkThread.getLooper().quitSafely();
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
    }

    /**
     * The framework recreates fragments with this constructor, so mData stays null until onCreate
     * restores it from saved state.
     */
    public PayQrCodeFragment() {
        this(null);
    }

    public PayQrCodeFragment(PayOrderData data) {
        mData = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the order data that onSaveInstanceState wrote under KEY_DATA; PayOrderData must
        // be Serializable.
        if (savedInstanceState != null) {
            mData = (PayOrderData) savedInstanceState.getSerializable(KEY_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_DATA, mData);
    }

    @Override
    public void onDestroy() {
        // A screen that is replaced or recreated closes its loading dialog and stops polling its
        // order; its successor shows and polls its own.
        showLoading(false);
        stopPolling();
        super.onDestroy();
    }




    /**
     * Loads payagreement.txt once and creates the dialog once, then reuses both. If the text can't
     * be loaded, nothing is shown and the next call tries again.
     */
    public void showAgreement() {
        if(mText == null) {
            mText = Utils.getFromRaw(getActivity(), "payagreement.txt");
        }
        if (mText == null) {
            return;
        }
        if(mPayAgreementDialog == null) {
            mPayAgreementDialog = new PayAgreementDialog(getActivity(), mText);
        }
        mPayAgreementDialog.show();
    }

    /**
     * On confirm it dismisses the dialog, finishes the activity, reports cancel with code 0 and
     * stops polling.
     */
    public void showExitDialog() {
        ComfirmDialog dialog = new ComfirmDialog(getActivity());
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                onPayOrderCancel(0);
                stopPolling();
            }
        }, null);
        dialog.show();
    }

    /**
     * Each of the three notifiers forwards to the shared order callback only when the shared
     * current order has this screen's app order code, so a screen for another order stays silent.
     */
    private void onPayOrderSuccess(String sign) {
        IFunPayOrderCallback payOrderCallback = InnerInstanceHolder.INSTANCE.getPayOrderCallback();
        PayOrderData payOrderData = InnerInstanceHolder.INSTANCE.getPayOrderData();
        if (payOrderCallback != null && payOrderData != null
                && TextUtils.equals(payOrderData.getAppOrderCode(), mData.getAppOrderCode())) {
            payOrderCallback.onPayOrderSuccess(sign);
        }
    }

    public void onPayOrderFailed(int errCode, String errMssg) {
        IFunPayOrderCallback payOrderCallback = InnerInstanceHolder.INSTANCE.getPayOrderCallback();
        PayOrderData payOrderData = InnerInstanceHolder.INSTANCE.getPayOrderData();
        if (payOrderCallback != null && payOrderData != null
                && TextUtils.equals(payOrderData.getAppOrderCode(), mData.getAppOrderCode())) {
            payOrderCallback.onPayOrderFailed(errCode, errMssg);
        }
    }

    public void onPayOrderCancel(int errCode) {
        IFunPayOrderCallback payOrderCallback = InnerInstanceHolder.INSTANCE.getPayOrderCallback();
        PayOrderData payOrderData = InnerInstanceHolder.INSTANCE.getPayOrderData();
        if (payOrderCallback != null && payOrderData != null
                && TextUtils.equals(payOrderData.getAppOrderCode(), mData.getAppOrderCode())) {
            payOrderCallback.onPayOrderCancel(errCode);
        }
    }

    /**
     * Any dialog already open is dismissed first, so at most one loading dialog exists; true then
     * opens a new one.
     */
    protected void showLoading(boolean isShow){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (isShow) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.show();
        }
    }
}
