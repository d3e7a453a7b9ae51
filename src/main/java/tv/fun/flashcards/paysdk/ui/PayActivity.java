/*
 * Creates a pay order on the server and then runs payment through a pay instance built for that
 * order. onCreate reads the price, package id, package name and origin from the intent, then
 * loadData posts them to an endpoint chosen by the origin. On success the returned order code goes
 * into a BasePayBean, and the instance from PayInstanceFactory starts payment on the UI thread.
 * The payment callback sets the success flag and shows the result. Once payment has started, each
 * onResume schedules finish, with a longer delay and a progress view on some channels after
 * success. Activity results and destruction are passed on to the pay instance.
 */
package tv.fun.flashcards.paysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.paysdk.R;
import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.IPayCalback;
import tv.fun.flashcards.paysdk.bean.IPayInstance;
import tv.fun.flashcards.bean.PayGatewayBean;
import tv.fun.flashcards.paysdk.factory.PayInstanceFactory;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.ISdkInterfaceImpl;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;
import tv.fun.flashcards.paysdk.utils.FunToast;

public class PayActivity extends BaseActivity {

    private static final String TAG = "PayActivity";

    private static final String ACTION_TAG = "1";
    private TextView mReloadBtn;
    private View mStubRoot;
    /**
     * Order code returned by the order-creation request; pay() sends it as the customer order id.
     */
    private String mOrderCode;
    private int mPackageId;
    private String mPackageName;
    private SparseArray<Bitmap> mQrCodeBtm = new SparseArray<Bitmap>();
    private TextView mRealPrice;
    private LinearLayout mMenuTipView;
    private TextView mTvDesc;
    private String mText;

    /**
     * Selects the order endpoint and the parameter names in loadData; read from the "from" extra.
     */
    private int fromWhere;
    private float mPrice;

    private static final String URL_PAY_SWITCH = "http://api.kidspay.example/api/children/pay/consume";
    private static final String URL_PAY_PACK_SDK = "http://api.kidspay.example/api/children/pay/sdk/packOrder";
    private static final String URL_PAY_POLLING_SDK = "http://api.kidspay.example/api/children/pay/sdk/order";

    private static final int ORDER_PAYED = 2;
    private static final int ORDER_STATE = 12200027;

    /**
     * Values expected in the "from" intent extra; any other value leaves loadData on its default
     * endpoint with no package parameters.
     */
    public static final int FROM_PACKAGE = 1;
    public static final int FROM_UPPACKAGE = 2;

    Activity context;
    private IPayInstance payInstance;
    /**
     * bePayStarted makes onResume close the screen; bePaySuccessed picks the longer close delay in
     * checkAndExit.
     */
    private boolean bePayStarted = false;
    private boolean bePaySuccessed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        parseIntent();
        initViews();
        initData();
        // pay() later hands this field to startPay from a posted runnable, so the payment start
        // depends on this assignment.
        this.context = this;
        PayInstanceFactory.getInstance().sdkInit();
    }

    /**
     * Missing extras fall back to FROM_PACKAGE, price 0, id 0 and a null name; with no intent at
     * all, fromWhere stays 0, which matches neither origin constant.
     */
    private void parseIntent() {
        Intent i = getIntent();
        if (i != null) {
            fromWhere = i.getIntExtra("from", FROM_PACKAGE);
            mPrice = i.getFloatExtra("price", 0);
            mPackageId = i.getIntExtra("packageId", 0);
            mPackageName = i.getStringExtra("packageName");
        }
    }

    private void initData() {
        loadData();
    }

    private void initViews() {
        mRealPrice = (TextView) findViewById(R.id.real_money);
        mMenuTipView = (LinearLayout) findViewById(R.id.pay_menu_tip);

        TextView tipSuffix = (TextView) findViewById(R.id.pay_tip_suffix);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                getResources().getString(R.string.choose_text));
        // Both colours have alpha 0x66, so the text is drawn at about 40% opacity.
        int mColorGray = 0x66EEEEEE;
        int mColorOrange = 0x66EB6100;
        // Characters 0 to 3 are grey and 3 to 11 orange, so choose_text must be at least 11
        // characters long or setSpan throws; EXCLUSIVE_INCLUSIVE also extends each span over text
        // inserted at its end.
        spannableString.setSpan(new ForegroundColorSpan(mColorGray),
                0, 3,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mColorOrange),
                3, 11,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipSuffix.setText(spannableString);

        mTvDesc = (TextView) findViewById(R.id.action_decript);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAndExit();
    }

    /**
     * Does nothing until pay() has started payment; after that, every call schedules one finish.
     * Example: after a successful payment on a channel where isBftv is true, the progress view
     * shows and the activity closes 20000 ms later; after a failure the delay is 500 ms.
     */
    private void checkAndExit() {
        if (bePayStarted) {
            int delay = 500;
            if (DeviceUtil.isBftv() && bePaySuccessed) {
                delay = 20000;
                showProgress();
            } else if (DeviceUtil.isCoocaa() && bePaySuccessed) {
                delay = 10000;
                showProgress();
            }
            // The Handler is created on the calling thread's looper; both callers run on the UI
            // thread, so finish runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    finish();
                }
            }, delay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts to the UI thread so it can be called from the request callback; shows the network
     * error text followed by the server message, then closes the screen.
     */
    private void loadDataFail(final int errCode,final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG,"Create pay order failed! msg:"+msg);
                FunToast.makeText(PayActivity.this, getString(R.string.network_error) + " " + msg,
                        Toast.LENGTH_SHORT).show();
                PayActivity.this.finish();
            }
        });
    }

    private void payFailed(final int errCode, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG,"pay failed! msg:"+msg);
                if (errCode == 2112) {
                    // When we see this error code, show error msg directly.
                    FunToast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    FunToast.makeText(PayActivity.this, R.string.pay_failed, Toast.LENGTH_SHORT)
                            .show();
                }
                // bePaySuccessed is false here, so the screen closes after the short 500 ms delay.
                checkAndExit();
            }
        });
    }

    /**
     * Sets result code 1 for the caller but does not close the screen; closing is left to
     * checkAndExit on the next onResume.
     */
    private synchronized void showPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FunToast.makeText(getApplicationContext(), R.string.pay_success, Toast.LENGTH_LONG)
                        .show();
                PayActivity.this.setResult(1);
            }
        });
    }

    /**
     * Builds the order request. The package origin uses packageId and packageName, the other
     * origin uses packId and packName, and both send payMoney. Any other origin value keeps the
     * polling URL and sends only payMoney.
     */
    private void loadData() {

        ParamsBuilder param = new ParamsBuilder();
        param.addFloat("payMoney", mPrice);
        String url = URL_PAY_POLLING_SDK;
        switch (fromWhere) {
            case FROM_PACKAGE:
            url = URL_PAY_POLLING_SDK;
            param.addInt("packageId",mPackageId);
            param.add("packageName",mPackageName);
            break;
            case FROM_UPPACKAGE:
            url = URL_PAY_PACK_SDK;
            param.addInt("packId",mPackageId);
            param.add("packName",mPackageName);
            break;
        }

        // Sets this activity as the SDK's context before the request is made.
        ISdkInterfaceImpl.getInstance().setContext(this);
        ISdkInterfaceImpl.getInstance().getPayData(url, param, new IRequestCallback<PayGatewayBean>() {

            @Override
            public void onSuccess(PayGatewayBean t) {
                mOrderCode = t.getOrderCode();
                Log.v(TAG, "Create pay order success! mOrderCode:" + mOrderCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The price label is a view and must be changed on the UI thread.
                        refreshUI();
                    }
                });
                // pay() runs in the callback's thread; it posts the start itself, so it does not
                // wait for the label refresh.
                pay();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                loadDataFail(errCode, msg);
            }
        });
    }

    /**
     * Maps the order to a BasePayBean. Id and price become strings by concatenation, for example
     * id 12 becomes "12" and price 9.9f becomes "9.9", and the package name is used as both name
     * and description.
     */
    private void pay() {
        BasePayBean payBean = new BasePayBean();
        payBean.setCustOrderId(mOrderCode);
        payBean.setId(""+mPackageId);
        payBean.setProductName(mPackageName);
        payBean.setPrice(""+mPrice);
        payBean.setProductDesc(mPackageName);

        payInstance = (IPayInstance) PayInstanceFactory.getInstance().getPayInstance(payBean);
        // With no instance, bePayStarted stays false, so onResume never closes the screen by
        // itself.
        if (payInstance == null ) {
            Log.v(TAG, "get payInstance failed.return !");
            return;
        }
        payInstance.setPayCallback(new IPayCalback(){
            @Override
            public void onSuccess() {
                // The flag is set before the result is shown, so a later checkAndExit picks the
                // success delay.
                bePaySuccessed = true;
                showPaySuccess();
            };

            @Override
            public void onFailed(int errCode, String msg) {
                bePaySuccessed = false;
                payFailed(errCode, msg);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payInstance.startPay(context);
            }
        });
        // Set after the start is posted; from here on, onResume and payFailed schedule finish.
        bePayStarted = true;
    }

    /**
     * Fills pay_real_money with the price as a string; a formatting failure only logs the price
     * and leaves the label unchanged.
     */
    private void refreshUI() {
        try {
            String content = String.format(getResources()
                                        .getString(R.string.pay_real_money), "" + mPrice);
            mRealPrice.setText(content);
        } catch (Exception e) {
            Log.i(TAG, "price:"+mPrice);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pay instance may have launched its own activity and needs its result passed back to
        // it.
        if (payInstance != null) {
            payInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the pay instance release what it holds once this screen is gone.
        if (payInstance != null) {
            payInstance.onStop();
        }
    }
}
