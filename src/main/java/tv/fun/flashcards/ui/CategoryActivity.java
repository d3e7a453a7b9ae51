/*
 * Shows the cards of one topic in a six-column grid, loaded through TaskManager for the topic id
 * taken from the launching intent. onCreate parses the intent, builds the grid and the
 * upgrade-package button, and then requests the cards. The same request is sent again after a new
 * intent, a successful login, an unlocked package, result code 1 from UpPackageActivity, or a
 * reconnect after a failed load. Clicking a card stores its object id in ChannelInfo and opens a
 * PackageUnlockDialog, and that saved id picks the focused card when the data is reloaded. Until
 * the helper overlay has been dismissed once, key handling is blocked.
 */
package tv.fun.flashcards.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.R;
import tv.fun.flashcards.adapter.CardCategoryAdapter;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.CategoryCardResponse;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.FrameLayoutExt;
import tv.fun.flashcards.widgets.FunGridLayoutManager;
import tv.fun.children.widget.TvRecyclerView;

public class CategoryActivity extends BaseActivity0 implements DialogInterface.OnDismissListener,PackageUnlockDialog.Callback {

    private FrameLayoutExt container = null;
    private RelativeLayout helperLayout;

    /**
     * Starts at 258 and is replaced from the "source" intent extra, which falls back to 257. Only
     * 257 and 259 make the back key start the topic screen before this activity finishes.
     */
    private int source = 258;
    /**
     * Static, so every instance passes the same mode to ChannelInfo in onCreate.
     */
    private static int sourceMode = 1;

    private Button upPackageButton;
    /**
     * Set by a failed fetch or a disconnect. Cleared only when a reconnect finds the adapter empty
     * and sends the request again.
     */
    private boolean loadFailed = false;
    /**
     * The fetch request and the cancel call in onDestroy share this tag, so cancel only reaches
     * this screen's card request.
     */
    private final String topicRequestTag = "getTopicDetail";
    private int topicId;
    private String topicName;

    BackgroundSurfaceView backgroundView;

    private TvRecyclerView recyclerView;
    private CardCategoryAdapter adapter;

    private LinearLayout noDataLayout;
    private ImageView nameImage;
    private PackageUnlockDialog unlockDialog = null;
    /**
     * Handed to the unlock dialog. Its dismiss() makes the upgrade-package button visible again.
     */
    private DialogInterface dismissListener = null;
    private DialogFragment dialogFragment = null;
    /**
     * Set by a back key-down and reset in onResume. A back key-up whose key-down did not arrive
     * here since the last resume therefore cannot finish the activity.
     */
    private boolean backPressed = false;
    /**
     * Set between onPause and onResume. hideUnlockDialog returns early while it is true.
     */
    private boolean paused = false;

    /**
     * The object id is saved before the dialog opens. After an unlock causes a reload,
     * setFocusPosition uses that saved id to put focus back on the clicked card.
     */
    CardCategoryAdapter.OnItemClickListener itemClickListener = new CardCategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CategoryCardItemBean item){
            ChannelInfo.INSTANCE.saveObjectId(item.objectId);
            showUnlockDialog();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FunApplication.getInstance().setLaunchMode(2);

        setContentView(R.layout.category_fragment_layout);
        initHomeKeyFilter();
        // Runs before parseIntent, which stores the new topic id into ChannelInfo.
        ChannelInfo.INSTANCE.setSourceMode(sourceMode);
        ChannelInfo.INSTANCE.clearState();

        // parseIntent must run first because the request is built from topicId. The grid and
        // adapter are created afterwards, and the response is applied through runOnUiThread.
        parseIntent(getIntent());
        registerActivityReceiver();
        inflateOfflineView();
        // On the first visit, the container is put in sleep mode and the helper overlay is shown.
        // dispatchKeyEvent removes both on the first key-up.
        if ( !HelperManager.getInstance().isCategoryShown()) {
            container.setSleepMode(true);
            container.invalidate();
            showHelper(true);
        }
    }

    /**
     * Registers loginCallback with LoginHelper only while login has not yet succeeded. A later
     * success sends the card request again, and onDestroy removes the callback.
     */
    private void initHomeKeyFilter() {
        if ( !LoginHelper.INSTANCE.isFunLoginSuccess() ) {
            LoginHelper.INSTANCE.setUpperCallback(loginCallback);
        }
    }

    private IFunLoginCallback loginCallback = new IFunLoginCallback() {
        @Override
        public void onLoginSuccess(GameAccount gameAccount) {
            Log.d("CategoryActivity", "loginAuto:onLoginSuccess");
            registerActivityReceiver();
        }

        @Override
        public void onLoginFailed(final int errCode, final String msg) {
            Log.d("CategoryActivity", "loginAuto:onLoginFailed errCode:"+errCode+", msg:"+msg);
        }

        @Override
        public void onLoginCancel(final int cancelCode) {
            Log.d("CategoryActivity", "loginAuto:onLoginCancel cancelCode:"+cancelCode);
        }
    };

    /**
     * The existing instance is reused for a new topic. The old cards and name image are cleared
     * and the grid stays hidden until the new response sets it visible.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        adapter.clearItems();
        registerActivityReceiver();
        nameImage.setImageResource(R.drawable.onepxtransparent);
        recyclerView.setVisibility(View.INVISIBLE);
    }


    private void inflateOfflineView(){

        // The grid has 6 spans. getSpanSize below decides how many items fit in each row.
        FunGridLayoutManager layoutManager = new FunGridLayoutManager(this, 6);
        layoutManager.offsetChildrenHorizontal(50);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int type = adapter.getItemViewType(i);
                int spanSize = 1;
                switch (type){
                    case CategoryCardItemBean.TYPE_TITLE:
                        spanSize = 6;
                        break;
                    case CategoryCardItemBean.TYPE_PRODUCT:
                        spanSize = 3;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        };

        // Span indexes are cached, so this relies on getItemViewType staying stable for a position
        // until the data changes.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        nameImage = (ImageView)findViewById(R.id.im_name);
        recyclerView = (TvRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // The cache of off-screen item views holds 10 on low-memory devices and 20 on others.
        if(DeviceUtil2.isLowMemoryDevice()) {
            recyclerView.setItemViewCacheSize(10);
        } else {
            recyclerView.setItemViewCacheSize(20);
        }

        adapter = new CardCategoryAdapter(this);
        // The adapter and the layout manager each keep a reference to the other.
        adapter.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(itemClickListener);
        layoutManager.setAdapter(adapter);
        recyclerView.setAdapter(adapter);

        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);

        upPackageButton = (Button)findViewById(R.id.up_package);
        upPackageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnimationHelper.INSANCE.zoomViewByFlag(upPackageButton, hasFocus);
            }
        });
        // Opens UpPackageActivity with the topic id and name, using request code 0.
        // onActivityResult reloads the cards only when the result code is 1.
        upPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("topicid", topicId);
                intent.putExtra("name", topicName);
                intent.setClass(getApplicationContext(), UpPackageActivity.class);
                startActivityForResult(intent, 0);
                StatReporter.report("13");
            }
        });
        container = (FrameLayoutExt)findViewById(R.id.fl_container);
        helperLayout = (RelativeLayout) findViewById(R.id.rl_helper);

    }

    /**
     * The topic id arrives as a string extra. If it is missing or empty, the topic screen is
     * started and topicId keeps its previous value (0 on a first create). A non-numeric value
     * makes Integer.parseInt throw NumberFormatException. The name and source are read only when
     * the id is present.
     */
    private void parseIntent(Intent intent) {
        String str_topicid = intent.getStringExtra("topicid");
        if ( TextUtils.isEmpty(str_topicid) ) {
            Log.v( "CategoryActivity" , "parseIntent ERROR! topic id is null, jump to MainAcvity!!");
            inflateProgressView();
        } else {
            topicId  = Integer.parseInt(str_topicid);
            topicName = intent.getStringExtra("name");
            source = intent.getIntExtra("source", 257);
            ChannelInfo.INSTANCE.setTopicId(""+topicId);
        }
    }

    private void inflateProgressView(){
        Intent intent = new Intent();
        intent.setAction("tv.fun.flashcards.action.topic");
        startActivity(intent);
    }

    /**
     * Requests the category cards for topicId, sets this activity as TaskManager's context, and
     * tags the request with topicRequestTag. Both callbacks switch to the UI thread before
     * touching views.
     */
    private void registerActivityReceiver(){
        TaskManager.getInstance().setContext(this);
        TaskManager.getInstance().fetchCategoryCards(new SimpleRequest(topicRequestTag, ""+topicId),
            new Callback<CategoryCardResponse>(){
                @Override
                public void onSuccess(final CategoryCardResponse response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isDestroyed exists only from API 17. On older systems the check is
                            // skipped and the result is applied anyway.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                try {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            // An empty list shows the no-data layout just as a failure does.
                            // loadFailed stays false here, so a reconnect does not send the
                            // request again.
                            if ( response.getCards().size() == 0 ) {
                                showEmpty();
                            } else {
                                unregisterActivityReceiver();
                                if ( adapter != null && adapter.setItems(response.getCards())) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    // Moves focus to the card whose object id was saved on the
                                    // last click.
                                    adapter.setFocusPosition(ChannelInfo.INSTANCE.getSavedObjectId());
                                    if ( response.getCategoryName() != null ) {
                                        loadImage(response.getCategoryName());
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the failure so a later CONNECTED state can reload if the
                            // adapter is still empty.
                            loadFailed = true;
                            Log.v( "CategoryActivity", "errCode:" + code +" msg:"+message );
                            showEmpty();
                        }
                    });
                }
            });
    }

    /**
     * Shows the grid and hides the no-data layout, the reverse of showEmpty.
     */
    private void unregisterActivityReceiver(){
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    private void showEmpty(){
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }


    private void loadImage(String url) {
        TVImageloader.getInstance().loadGlideImage(nameImage, url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.v("CategoryActivity", "dispatchKeyEvent key:" + event.getKeyCode() + " action:" + event.getAction());

        // Remembers that the back key-down reached this activity, which the key-up branch
        // requires.
        if ( event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == event.getKeyCode() ) {
            backPressed = true;
        }

        // Any key-up first marks the helper as shown in HelperManager and removes the overlay.
        // This happens only once, because the flag then stays set.
        if ( event.getAction() == KeyEvent.ACTION_UP ) {
            //任意键关闭帮助信息
            if ( !HelperManager.getInstance().isCategoryShown() ) {
                HelperManager.getInstance().setCategoryShown();
                container.setSleepMode(false);
                showHelper(false);
            }

            int keyCode = event.getKeyCode();
            // On back or escape: source 257 starts the topic screen as a new, cleared task, 259
            // starts it on top of the current task, and any other value (such as the default 258)
            // only finishes. Image-loader resources are released first, and any exception is
            // printed.
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && backPressed) {
                if ( 257 == source ) {
                    Intent intent = new Intent( "tv.fun.flashcards.action.topic");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if ( 259 == source ) {
                    Intent intent = new Intent(  "tv.fun.flashcards.action.topic");
                    startActivity(intent);
                }

                try {
                    TVImageloader.getInstance().destroy(this);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                finish();
            }
        }

        // While the helper is still pending, every event is consumed here. The key-up that
        // dismisses the helper has already set the flag above, so that event reaches super.
        if ( !HelperManager.getInstance().isCategoryShown() ) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void showHelper(boolean flag) {
        // All children are removed first so that repeated calls never stack more than one helper
        // view.
        helperLayout.removeAllViews();
        if ( flag ) {
            View layout = HelperManager.getInstance().createView(1);
            helperLayout.addView(layout);
        } else {
            helperLayout.setVisibility(View.GONE);
        }
        container.invalidate();
    }

    private void showUnlockDialog() {
        Log.v("CategoryActivity", "showUnlockDialog");

        // The button stays hidden while the dialog is open. dismissListener shows it again.
        upPackageButton.setVisibility(View.INVISIBLE);
        unlockDialog = new PackageUnlockDialog();

        // A bare DialogInterface used only as a callback: dismiss() restores the button and
        // cancel() does nothing.
        dismissListener = new DialogInterface() {
            @Override
            public void dismiss() {
                upPackageButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void cancel() {

            }
        };

        unlockDialog.setDismissListener(dismissListener);

        unlockDialog.show(getSupportFragmentManager(), "desc dialog");
    }

    private void hideUnlockDialog() {
        // Skips dismissal while paused. Committing a fragment transaction after state has been
        // saved throws IllegalStateException.
        if ( paused ) {
            return;
        }
        Log.v("CategoryActivity", "hideUnlockDialog");
        if ( null != unlockDialog ) {
            unlockDialog.dismiss();
            unlockDialog = null;
        }
        if ( null != dialogFragment ) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    @Override
    public void onPackageUnlocked(int packageId) {
        registerActivityReceiver();
    }

    @Override
    public void showDialog(DialogFragment fragment) {
        dialogFragment = fragment;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // isOffline comes from the base class. Going back while offline shows the activity dialog
        // with the application's icon. Returning false leaves the key unhandled here.
        if ( keyCode == KeyEvent.KEYCODE_BACK && isOffline ) {
            showActivityDialog(FunApplication.getApplicationInstance().getIcon());
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches the background with 1 here and -1 in onPause, so the two calls pair across the
        // lifecycle.
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
        backPressed = false;
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending card request by its tag.
        TaskManager.getInstance().cancel(topicRequestTag);
        hideUnlockDialog();
        // Removes the login callback, so LoginHelper no longer holds this activity through the
        // anonymous class.
        LoginHelper.INSTANCE.setUpperCallback(null);
    }

    @Override
    public void onNetworkStateChanged(NetworkListener.NetworkState state) {
        // Any network change dismisses open dialogs before the state is handled.
        hideUnlockDialog();

        switch (state) {
            case CONNECTED:
                hideOffline();

                // Reloads only when an earlier load failed and nothing has been shown yet. A grid
                // that already has cards is left alone.
                if ( loadFailed && adapter != null && adapter.getItemCount() <= 0 ) {
                    registerActivityReceiver();
                    loadFailed = false;
                }
                break;
            case DISCONNECTED:
                loadFailed = true;
                showOffline();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.v("CategoryActivity", "onActivityResult, pay resultCode:" + resultCode);

        if ( resultCode == 1 )
            registerActivityReceiver();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.v("CategoryActivity", "onDismiss");
        unlockDialog = null;
    }
}
