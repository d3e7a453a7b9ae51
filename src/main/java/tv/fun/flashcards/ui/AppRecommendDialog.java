/*
 * Shows a dialog listing recommended apps parsed from a JSON array held by the application, and
 * lets the user open an installed app or queue an uninstalled one for download through the upgrade
 * manager. One app gets a single poster layout driven by the dialog's own install button, while
 * several apps get one row each with its own install control, whose tag holds the row's index.
 * Clicks push indexes into a static queue, and downloadNextPending polls one on the main thread
 * and hands it to the upgrade manager. The download listener then updates that row's spinner and
 * label, and after a failure or cancel it starts the next queued index. The selected index,
 * current index and queue are static, so they outlive a dialog instance, and bindApps redraws
 * their spinners whenever the views are rebuilt.
 */
package tv.fun.flashcards.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import tv.fun.appupgrade.core.DownloadListener;
import tv.fun.appupgrade.core.UpgradeManager;
import tv.fun.appupgrade.common.UpgradeInfo;
import tv.fun.flashcards.R;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.widgets.FunToast;

public class AppRecommendDialog extends Dialog implements View.OnClickListener {
    /**
     * Index of the app now downloading, or -1 when none; because it is static, a new dialog or a
     * reload can redraw that row through showDownloading.
     */
    private static int selectedIndex = -1;
    /**
     * Null means no download is running; onClick starts the queue only in that case, and onFinish
     * and dismissAndReset set it back to null.
     */
    private static Integer pendingIndex;//待下载的包
    /**
     * Fixed capacity of 10; ArrayBlockingQueue.add throws IllegalStateException when an eleventh
     * waiting index is added.
     */
    private static Queue<Integer> pendingQueue = new ArrayBlockingQueue<Integer>(10);//待下载到包
    private final String TAG = "AppRecommandDialog";
    /**
     * Created once in initUpgradeListener, registered with the upgrade manager in the constructor
     * and cleared again when the exit button closes the dialog.
     */
    DownloadListener upgradeListener;
    ViewGroup appContainer;
    JSONArray apps;
    View installButton;
    /**
     * Counts exit presses while a download runs; the first press only shows a warning, and any
     * direction or back key resets it to 0 so the warning comes back.
     */
    private int exitClickCount = 0;
    /**
     * Exit checks for 2, showBusyToast for 1 or 2, and reload for 3.
     */
    private int downloadState = 0;//0:未下载,1:开始下载，2：正在下载，3：下载完成或者取消下载完成
    /**
     * Holds the finished row's index after selectedIndex is reset to -1, so the posted label
     * update and the failure toast can still find that row.
     */
    private int finishedIndex = -1;

    public AppRecommendDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.app_recommand_dialog_layout);
        appContainer = (ViewGroup) findViewById(R.id.app_container);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        installButton = findViewById(R.id.btn_install);
        installButton.setOnClickListener(this);
        // With a single app, the shared install button always refers to index 0.
        installButton.setTag(0);//直接使用下标控制，数据被删除时无需修改tag值
        // The listener has to exist before the next line registers it.
        initUpgradeListener();
        UpgradeManager.getInstance().setDownloadListener(upgradeListener);
        try {
            String recommendApkList = FunApplication.getInstance().getRecommendList();
            // Any parse or binding error falls into the catch below and dismisses the dialog; if
            // parsing yields null, bindApps adds no views.
            apps = JSONArray.parseArray(recommendApkList);
            bindApps(apps);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            dismiss();
        }
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on release with no repeat; returning false lets the dialog's own
                // key handling, including onKeyDown, still run.
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
    }


    /**
     * Exactly one app uses the poster layout and any other count uses rows. Afterwards the running
     * download and queued indexes are marked again, which matters after reload has removed every
     * view.
     */
    public void bindApps(JSONArray apps) {
        if (apps == null) {
            return;
        }
        int appCount = apps.size();
        if (appCount == 1) {
            bindSingleApp(apps);
        } else {
            bindMultipleApps(apps);
        }
        showDownloading();
        restorePendingLoading();
    }

    /**
     * Sets the spinner and downloading label on the selected row and sets the state to 2; it does
     * nothing when no index is selected or that row has no view.
     */
    private void showDownloading() {
        if (apps == null || selectedIndex == -1) {
            return;
        }
        View itemView = currentItemView();
        if (itemView == null) {
            return;
        }
        itemView.findViewById(R.id.img_loading).setVisibility(View.VISIBLE);
        TextView tvInstall = (TextView) itemView.findViewById(R.id.tv_install);
        tvInstall.setText(getContext().getString(R.string.str_downloading));
        downloadState = 2;
    }

    /**
     * Looks up each queued index as a child position of appContainer, unlike itemViewAt, which
     * uses the window for a single app.
     */
    private void restorePendingLoading() {
        for (Iterator<Integer> iterator = pendingQueue.iterator(); iterator.hasNext(); ) {
            View itemView = appContainer.getChildAt(iterator.next());
            ImageView view = (ImageView) itemView.findViewById(R.id.img_loading);
            view.setVisibility(View.VISIBLE);
        }
    }

    private View currentItemView() {
        return itemViewAt(selectedIndex);
    }

    /**
     * With one app, every index maps to the whole window, because its label and spinner are found
     * there. Otherwise it returns the row at that position, or null for -1 or out of range; for
     * example, index 3 with 3 rows gives null.
     */
    private View itemViewAt(int index) {
        if (apps.size() == 1) {
            return getWindow().getDecorView();
        }
        return index >= 0 && appContainer.getChildCount() > index
                ? appContainer.getChildAt(index) : null;
    }

    private void bindSingleApp(JSONArray apps) {
        JSONObject app = apps.getJSONObject(0);
        String pkg = app.getString("pkgName");
        String leftImageUrl = app.getString("recommendPosterUrl");//左边背景图
        String leftImageDesc = app.getString("recommendDesc");//左边文字说明
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_one_app, null);
        ImageView image = (ImageView) layout.findViewById(R.id.app_icon);
        Resources vesource = getContext().getResources();
        TVImageloader.getInstance().loadGlideImage(image, leftImageUrl,
                vesource.getDimensionPixelSize(R.dimen.dimen_6),
                vesource.getDimensionPixelSize(R.dimen.dimen_656),
                vesource.getDimensionPixelSize(R.dimen.dimen_340));
        TextView desc = (TextView) layout.findViewById(R.id.app_desc);
        desc.setText(leftImageDesc);
        appContainer.addView(layout);
        // The label is searched for in the whole window, so it is the dialog's install button that
        // shows open or install.
        updateInstallText(pkg, getWindow().getDecorView());
    }

    /**
     * Resets a row or window to its idle look: the spinner is hidden, and the label reads open if
     * the package is installed, otherwise install. During bindApps, showDownloading runs
     * afterwards and overrides this for the running download.
     */
    private void updateInstallText(String pkgName, View rootView) {
        View imgLoading = rootView.findViewById(R.id.img_loading);
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }
        TextView tvInstall = (TextView) rootView.findViewById(R.id.tv_install);
        if (DeviceUtil2.isAppInstalled(getContext(), pkgName)) {
            tvInstall.setText(R.string.str_open);
        } else {
            tvInstall.setText(R.string.str_install);
        }
    }

    private void bindMultipleApps(JSONArray apps) {
        // Each row has its own install control, so the shared button is hidden.
        installButton.setVisibility(View.GONE);
        appContainer.setBackgroundResource(R.drawable.shape_bg);
        Resources resources = getContext().getResources();
        int bgPadding = resources.getDimensionPixelSize(R.dimen.dimen_25);
        appContainer.setPadding(bgPadding, bgPadding, bgPadding, bgPadding);

        int count = apps.size();
        // Stops one short so the last row is built separately with its separator hidden; with 3
        // apps, rows 0 and 1 keep the line and row 2 does not.
        for (int i = 0; i < count - 1; i++) {
            RelativeLayout layout = createAppItem(i, apps);
            appContainer.addView(layout);
        }
        RelativeLayout layout = createAppItem(count - 1, apps);
        layout.findViewById(R.id.v_line).setVisibility(View.GONE);
        appContainer.addView(layout);

        if (appContainer.getChildCount() > 0) {
            // Gives D-pad focus to the first row.
            appContainer.getChildAt(0).requestFocus();
        }
    }

    @NonNull
    private RelativeLayout createAppItem(int index, JSONArray apps) {
        JSONObject app;
        app = apps.getJSONObject(index);
        String pkg = app.getString("pkgName");
        String name = app.getString("name");
        String icon = app.getString("recommendIconUrl");
        String desc = app.getString("recommendDesc");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout layout = (RelativeLayout) inflater
                .inflate(R.layout.layout_much_app_item_, null);
        TextView title = (TextView) layout.findViewById(R.id.app_title);
        title.setText(name);
        TextView desc2 = (TextView) layout.findViewById(R.id.app_desc);
        desc2.setText(desc);
        ImageView image = (ImageView) layout.findViewById(R.id.app_icon);
        Resources vesource = getContext().getResources();
        TVImageloader.getInstance().loadGlideImage(image, icon,
                vesource.getDimensionPixelSize(R.dimen.dimen_6),
                vesource.getDimensionPixelSize(R.dimen.dimen_90),
                vesource.getDimensionPixelSize(R.dimen.dimen_90));
        RelativeLayout rl_install = (RelativeLayout) layout.findViewById(R.id.btn_install_open);
        // The tag is an index into apps, read back by onClick.
        rl_install.setTag(index);//直接使用下标控制，数据被删除时无需修改tag值
        rl_install.setOnClickListener(this);
        updateInstallText(pkg, layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_install:
            case R.id.btn_install_open:
                // Both install ids share this path; the tag gives the app's index in apps.
                int index = (Integer) v.getTag();
                JSONObject app = apps.getJSONObject(index);
                String pkgName = app.getString("pkgName");
                // An installed app is launched and the method returns without any download or stat
                // report.
                if (DeviceUtil2.isAppInstalled(getContext(), pkgName)) {
                    Intent intent = DeviceUtil2.getLaunchIntent(getContext(), pkgName);
                    if (intent != null) {
                        getContext().startActivity(intent);
                    }
                    return;
                } else {
                    if (NetworkMonitor.getInstance().getNetworkState() == NetworkListener.NetworkState.DISCONNECTED) {
                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.error_network),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StatReporter.report("26");
                    View imgLoading = v.findViewById(R.id.img_loading);
                    // A visible spinner means this index is already queued or downloading, so a
                    // second click on the same row only logs.
                    boolean isInLoading = imgLoading.getVisibility() == View.VISIBLE;
                    if (!isInLoading) {
                        imgLoading.setVisibility(View.VISIBLE);
                        pendingQueue.add(index);
                        // Only when nothing is downloading is the queue started here; otherwise
                        // the listener or reload moves on to the queued index later.
                        if (pendingIndex == null) {
                            downloadNextPending();
                        }
                    }else {
                        Log.v(TAG, "index:"+index+" is downloading,please don't click again!");
                    }
                }
                break;
            case R.id.btn_exit:
                // During an active download, the first exit press only warns; a second press
                // without a navigation key in between closes the dialog.
                if (exitClickCount == 0 && downloadState == 2) {
                    showBusyToast();
                    exitClickCount++;
                    break;
                }
                // Detached first so later download callbacks no longer reach this dialog.
                UpgradeManager.getInstance().setDownloadListener(null);
                dismissAndReset();
                ((MainActivity2) getOwnerActivity()).initHomeKeyFilter();
                selectedIndex = -1;
                break;
            default:
                break;
        }

    }
    /**
     * Empties the queue and marks no download, then dismisses; the upgrade manager is not called
     * here.
     */
    public void dismissAndReset() {
        if (!pendingQueue.isEmpty()) {//清空下载队列
            pendingQueue.clear();
        }
        selectedIndex = -1;
        pendingIndex = null;
        dismiss();
    }

    /**
     * Runs on the main thread; a null poll means the queue is empty, leaving pendingIndex null so
     * the next click restarts the queue. Setting selectedIndex makes the listener callbacks update
     * this index's row.
     */
    private void downloadNextPending() {
        FunApplication.getInstance().postMain(new Runnable() {
            @Override
            public void run() {
                if (pendingQueue == null) {
                    return;
                }
                pendingIndex = pendingQueue.poll();
                if (pendingIndex == null)
                    return;
                selectedIndex = pendingIndex;
                View itemView = currentItemView();
                if (itemView == null) {
                    return;
                }
                itemView.findViewById(R.id.img_loading).setVisibility(View.VISIBLE);
                TextView tvInstall = (TextView) itemView.findViewById(R.id.tv_install);
                JSONObject app = apps.getJSONObject(selectedIndex);
                startDownload(app);
            }
        });
    }

    private void showBusyToast() {
        // Shows the warning only while the state is 1 or 2.
        if (downloadState > 0 && downloadState < 3) {
            FunToast.makeText(getContext(), R.string.str_downloading_alarm, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds an UpgradeInfo with retCode 200 from the app's JSON fields and passes it to
     * prepareDownload before calling download.
     */
    public void startDownload(JSONObject appObject) {
        UpgradeInfo serverApp = new UpgradeInfo();
        serverApp.result = new UpgradeInfo.Result();
        serverApp.retCode = 200;
        serverApp.result.apkUrl = appObject.getString("apkUrl");
        serverApp.result.channel = appObject.getString("channel");
        serverApp.result.name = appObject.getString("name");
        serverApp.result.pkgName = appObject.getString("pkgName");
        serverApp.result.pkgSize = appObject.getLong("pkgSize");
        serverApp.result.verCode = appObject.getInteger("verCode");
        serverApp.result.verName = appObject.getString("verName");
        UpgradeManager.getInstance().prepareDownload(serverApp);
        UpgradeManager.getInstance().download();
    }


    /**
     * The callbacks set downloadState directly and post view changes to the main thread. Each
     * callback looks its row up again through selectedIndex or finishedIndex, so it reaches
     * whichever download is current.
     */
    private void initUpgradeListener() {
        if (upgradeListener == null) {
            upgradeListener = new DownloadListener() {
                @Override
                public void onStart() {
                    downloadState = 1;
                    FunApplication.getInstance().postMain(new Runnable() {
                        @Override
                        public void run() {
                            View itemView = currentItemView();
                            if (itemView == null) {
                                return;
                            }
                            TextView tvInstall = (TextView) itemView.findViewById(R.id.tv_install);
                            tvInstall.setText(getContext().getString(R.string.str_downloading));
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    Log.v(TAG, "lll onProgress " + progress);
                    downloadState = 2;
                    FunApplication.getInstance().postMain(new Runnable() {
                        @Override
                        public void run() {
                            View itemView = currentItemView();
                            if (itemView == null) {
                                return;
                            }
                            View imgLoading = itemView.findViewById(R.id.img_loading);
                            TextView tvInstall = (TextView) itemView.findViewById(R.id.tv_install);
                            if (imgLoading != null) {
                                imgLoading.setVisibility(View.VISIBLE);
                            }
                            // At 99 percent or more, the spinner is hidden and the label switches
                            // to installing.
                            if (progress >= 99) {
                                if (imgLoading != null) {
                                    imgLoading.setVisibility(View.GONE);
                                }
                                if (tvInstall != null) {
                                    tvInstall.setText(R.string.str_installing);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFinish(int resultCode, String filePath, int verCode, String verName) {
                    // Selection and pendingIndex are cleared before branching, so any later poll
                    // starts fresh.
                    downloadState = 3;
                    finishedIndex = selectedIndex;
                    selectedIndex = -1;
                    pendingIndex = null;
                    // Code 2 marks the row as installing and does not advance the queue; reload
                    // does that later because the state is 3. Codes 3 and 4 show a toast and start
                    // the next index, and any other code only resets the state.
                    switch (resultCode) {
                        case 2:
                            FunApplication.getInstance().postMain(new Runnable() {
                                @Override
                                public void run() {
                                    View itemView = itemViewAt(finishedIndex);
                                    if (itemView == null) {
                                        return;
                                    }
                                    View imgLoading = itemView.findViewById(R.id.img_loading);
                                    TextView tvInstall = (TextView) itemView.findViewById(R.id.tv_install);
                                    if (imgLoading != null) {
                                        imgLoading.setVisibility(View.GONE);
                                    }
                                    if (tvInstall != null) {
                                        tvInstall.setText(R.string.str_installing);
                                    }
                                }
                            });
                            break;
                        case 3:
                            showToast(filePath + " download failed");
                            downloadNextPending();
                            break;
                        case 4:
                            showToast(filePath + "download canceled");
                            downloadNextPending();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Besides the toast, it puts the finished row back to the install label with no spinner.
     */
    private void showToast(final String msg) {
        FunApplication.getInstance().postMain(new Runnable() {
            @Override
            public void run() {
                FunToast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                View itemView = itemViewAt(finishedIndex);
                if (itemView == null) {
                    return;
                }
                View view1 = itemView.findViewById(R.id.img_loading);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_install);
                if (view1 != null) {
                    view1.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setText(R.string.str_install);
                }
            }
        });
    }

    /**
     * Rebuilds every row, so labels refresh, for example to open after an install. State 3 means
     * the last download ended, so the queue moves on; with an empty queue, the poll returns null
     * and nothing starts.
     */
    public void reload() {
        Log.v(TAG, "onResume,init");
        if (appContainer != null) {
            appContainer.removeAllViews();
        }
        try {
            bindApps(apps);
            if (downloadState == 3) {//当前处于下载完成或者取消下载完成，则继续下载其它app
                downloadNextPending();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            dismiss();
        }
    }

    /**
     * Any navigation or back key resets the exit counter so the busy warning shows again on the
     * next exit press; super keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BACK:
                exitClickCount = 0;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
