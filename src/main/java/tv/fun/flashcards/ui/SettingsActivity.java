/*
 * Builds a settings screen with three rows: autoplay interval, repeat count and clear cache.
 * Preference values are read in inflateOfflineView, mapped to array positions in
 * inflateProgressView and turned into left-right switcher rows. When a switcher changes,
 * itemClickListener writes back the value array entry at the chosen position. The cache-size label
 * is filled by a background task on every resume and again after each clear, so the row's initial
 * "0M" is only a placeholder.
 */
package tv.fun.flashcards.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import tv.fun.appupgrade.UpgradeManager;
import tv.fun.flashcards.R;
import tv.fun.flashcards.memory.FileLoader;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.settings.LeftRightSwitcher;
import tv.fun.flashcards.settings.OptionRing;
import tv.fun.flashcards.settings.SettingItem;
import tv.fun.flashcards.settings.SettingItemContainer;
import tv.fun.flashcards.settings.SettingItemView;
import tv.fun.flashcards.util.FileSizeUtil;
import tv.fun.flashcards.util.SharedPrefs;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private SettingItemContainer settingContainer = null;
    private SettingItemView clearCacheItem = null;

    /**
     * 资源对象
     */
    private Resources resources;

    private BackgroundSurfaceView backgroundView;

    /**
     * 当前设置的自动翻页间隔
     */
    private int autoplayTimeIndex;

    /**
     * 当前设置的重复次数
     */
    private int repeatTimeIndex;

    /**
     * 翻页间隔文字集合
     */
    private String[] autoplayTimeTexts;

    /**
     * 翻页间隔
     */
    private int[] autoplayTimes;

    /**
     * 重复次数文字集合
     */
    private String[] repeatTimeTexts;

    /**
     * 重复次数
     */
    private int[] repeatTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When adShown is set, no layout is built and every view field stays null;
        // registerActivityReceiver tolerates this by checking clearCacheItem.
        if (adShown) {
            return;
        }
        setContentView(R.layout.activity_settings);

        settingContainer = (SettingItemContainer) findViewById(R.id.settings_container);

        resources = getResources();
        inflateOfflineView();
        inflateProgressView();
    }

    private void inflateOfflineView() {
        // SharedPrefs stores the actual setting values, not positions, so these fields hold raw
        // values until inflateProgressView converts them with indexOf.
        autoplayTimeIndex = SharedPrefs.INSTANCE.getAutoplayTime();
        repeatTimeIndex = SharedPrefs.INSTANCE.getRepeatTimes();

        autoplayTimeTexts = getResources().getStringArray(R.array.autoplay_time_text);
        // Text and value arrays are read as pairs. The OptionRing shows the text at a position,
        // and the listener stores the value at that same position, so each pair must match in
        // length and order.
        autoplayTimes = getResources().getIntArray(R.array.autoplay_time);

        repeatTimeTexts = getResources().getStringArray(R.array.autoplay_repeattimes_text);
        repeatTimes = getResources().getIntArray(R.array.autoplay_repeattimes);
    }

    private void inflateProgressView() {
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
        SettingItemView item;
        // One LayoutParams object with this fixed height is reused for all three rows.
        int lineHeight = resources.getDimensionPixelSize(R.dimen.dimen_116px);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);

        // A stored value found in no array entry, for example one no longer listed, is replaced by
        // entry 1, which is both saved and selected. This requires each value array to have at
        // least two entries.
        autoplayTimeIndex = indexOf(autoplayTimeIndex, autoplayTimes);
        if (autoplayTimeIndex < 0) {
            SharedPrefs.INSTANCE.setAutoplayTime(autoplayTimes[1]);
            autoplayTimeIndex = 1;
        }
        item = SettingItemView.createLrItem(this, new SettingItem(R.drawable.icon_autoplay_time,
                resources.getString(R.string.settings_label_autoplaytime), null, null, 4), new OptionRing(autoplayTimeTexts, autoplayTimeIndex),
                R.id.setting_item_autoplay_time, R.id.lrswitcher_autoplay_time, null, itemClickListener);
        item.setTag(true);
        settingContainer.addView(item, lineParams);

        // Same recovery as for the autoplay interval: an unknown stored repeat count falls back to
        // entry 1.
        repeatTimeIndex = indexOf(repeatTimeIndex, repeatTimes);
        if (repeatTimeIndex < 0) {
            SharedPrefs.INSTANCE.setRepeatTimes(repeatTimes[1]);
            repeatTimeIndex = 1;
        }
        item = SettingItemView.createLrItem(this, new SettingItem(R.drawable.icon_repeat_times,
                resources.getString(R.string.settings_label_repeattime), null, null, 4), new OptionRing(repeatTimeTexts, repeatTimeIndex),
                R.id.setting_item_repeat_times, R.id.lrswitcher_repeat_times, null, itemClickListener);
        item.setTag(true);
        settingContainer.addView(item, lineParams);

        // 清空缓存
        String label = resources.getString(R.string.settings_label_clear);
        // The clear-cache row uses this activity as its click listener, so onClick identifies it
        // by R.id.setting_item_clearcache.
        item = SettingItemView.createItem(this,
                new SettingItem(R.drawable.icon_clear, label, null, "0M", 2), R.id.setting_item_clearcache, this);

        // 清空缓存默认是0M
        settingContainer.addView(item, lineParams);
        // Kept so the background size task can update this row's value text.
        clearCacheItem = item;
    }
    
    /**
     * 在后台计算缓存大小并显示在清空缓存项上
     */
    private void registerActivityReceiver() {
        Log.d("AboutActivity", "updateSysInfoItem().");
        // Skipped when the rows were never built because onCreate returned early.
        if (clearCacheItem != null) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    double cacheSize = 0;
                    // The image-loader cache and the file-loader store are measured separately,
                    // and their sizes are added as doubles.
                    cacheSize += FileSizeUtil.getFileSize(TVImageloader.getInstance().getCachedPath(), 3);
                    cacheSize += FileSizeUtil.getFileSize(FileLoader.getInstance().getStorePath(), 3);

                    // Two decimals with the default locale, e.g. a sum of 12.3456 becomes
                    // "12.35MB".
                    return String.format("%.2f", cacheSize) + "MB";
                }

                @Override
                protected void onPostExecute(String result) {
                    // onPostExecute runs on the main thread, so the row can be updated directly.
                    clearCacheItem.setValue(result);
                };
            }.execute();
        }
    }

    /**
     * 获取数组中等于指定值的下标
     * @param currentTime
     * @param times
     * @return 指定值的下标，找不到时返回-1
     */
    private int indexOf(int currentTime, int[] times) {
        // Linear scan that returns the first matching position, so duplicate values resolve to the
        // lowest index. An empty array gives -1.
        for (int i = 0; i < times.length; i++) {
            if (currentTime == times[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call passing -1 in onPause.
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
        // Recomputes the cache size whenever the screen comes back to the foreground.
        registerActivityReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "click view : " + v.getId());
        if (v.getId() == R.id.setting_item_clearcache) {
            // 清空缓存
            FileSizeUtil.clearDirectory(TVImageloader.getInstance().getCachedPath());
            FileSizeUtil.clearDirectory(FileLoader.getInstance().getStorePath());
            UpgradeManager.getInstance().clearCache();
            registerActivityReceiver();
            StatReporter.report("20");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key finishes the activity on key-up. Every key, back included, returns false.
        case KeyEvent.KEYCODE_BACK:
            finish();
            return false;
        }
        return false;
    }

    /**
     * selectIndex indexes the value arrays directly, so it must stay within the arrays whose texts
     * built the OptionRings. Views with other ids, or a null view, change nothing.
     */
    private LeftRightSwitcher.SwitchListener itemClickListener = new LeftRightSwitcher.SwitchListener() {

        @Override
        public boolean onSwitch(View view, int selectIndex) {
            if (view != null) {
                switch (view.getId()) {
                    case R.id.lrswitcher_autoplay_time:
                        SharedPrefs.INSTANCE.setAutoplayTime(autoplayTimes[selectIndex]);
                        break;
                    case R.id.lrswitcher_repeat_times:
                        SharedPrefs.INSTANCE.setRepeatTimes(repeatTimes[selectIndex]);
                        break;
                }
            }
            return true;
        }
    };
}
