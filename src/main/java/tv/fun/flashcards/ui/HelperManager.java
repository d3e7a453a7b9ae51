/*
 * Supplies the helper overlay view for a numbered page. It also keeps one persistent SharedPrefs
 * boolean per helper to record whether that helper has already been shown.
 */
package tv.fun.flashcards.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.SharedPrefs;

public class HelperManager {
    private static HelperManager instance = null;

    public final String categoryKey = "helper_category";
    public final String testKey = "helper_test";
    public final String cardListKey = "helper_cardlist";

    public HelperManager() {
    }

    /**
     * Lazy singleton created under the class lock. The public constructor still allows separate
     * instances, which share the same SharedPrefs flags.
     */
    public static HelperManager getInstance() {
        synchronized (HelperManager.class) {
            if (instance == null) {
                instance = new HelperManager();
            }
        }
        return instance;
    }

    /**
     * Only page codes 1, 4, 5 and 6 produce a view; any other value returns null. Inflating with a
     * null parent ignores the layout_* attributes on each layout's root.
     */
    public View createView(int page) {
        View v = null;
        switch (page) {
            case 1: { //分类
                v = LayoutInflater.from(FunApplication.getAppContext()).inflate(R.layout.helper_category, null);
                break;
            }
            case 4: { //单词卡片
                v = LayoutInflater.from(FunApplication.getAppContext()).inflate(R.layout.helper_cardlist_card, null);
                break;
            }
            case 5: { //查看菜单
                v = LayoutInflater.from(FunApplication.getAppContext()).inflate(R.layout.helper_cardlist_menu, null);
                break;
            }
            case 6: { //测验
                // SDK_INT greater than 17 means API 18 and up; API 17 and below get the sdk17
                // variant.
                if (Build.VERSION.SDK_INT > 17) {
                    v = LayoutInflater.from(FunApplication.getAppContext()).inflate(R.layout.helper_cardlist_test, null);
                } else {
                    v = LayoutInflater.from(FunApplication.getAppContext()).inflate(R.layout.helper_cardlist_test_sdk17, null);
                }
                break;
            }

        }

        return v;
    }

    /**
     * The flags here are only ever set to true, so once a helper is marked shown it stays marked.
     */
    public void setCategoryShown() {
        SharedPrefs.INSTANCE.putBoolean(categoryKey, true);
    }

    public boolean isCategoryShown() {
        return SharedPrefs.INSTANCE.getBoolean(categoryKey);
    }

    public void setCardListShown() {
        SharedPrefs.INSTANCE.putBoolean(cardListKey, true);
    }

    public boolean isCardListShown() {
        return SharedPrefs.INSTANCE.getBoolean(cardListKey);
    }

    public void setTestShown() {
        SharedPrefs.INSTANCE.putBoolean(testKey, true);
    }

    public boolean isTestShown() {
        return SharedPrefs.INSTANCE.getBoolean(testKey);
    }
}
