/*
 * Holds app-wide settings and a shared Context for the flashcards app in a lazily created
 * singleton. init must run first: it stores the Application context, server URL and channel,
 * prepares the shared player and sets up ApiManager with the server URL, version name, device id
 * and cache directory. Credentials, the portal URL and the loaded flag are filled in later through
 * setters. Three "playing" frame drawables are loaded from the stored context, read by index in a
 * cycle, and released on demand.
 */
package tv.fun.flashcards.res;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import tv.fun.com.funnet.ApiManager;
import tv.fun.flashcards.common.utils.AppInfo;
import tv.fun.flashcards.common.utils.DeviceInfo;
import tv.fun.flashcards.common.utils.SystemPropertyUtil2;

public class AppConfig {
    private static AppConfig instance;
    private Context context;
    private String appKey;
    private String appSecret;
    private String serverUrl;
    private String portalUrl;
    private String webUrl;
    private String channel;
    private boolean loaded;

    /**
     * Double-checked locking creates the instance on the first call, and later calls return that
     * same object.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public void init(Application app, String serverUrl, String channel) {
        this.context = app;
        this.serverUrl = serverUrl;
        this.channel = channel;
        tv.fun.children.PlayerHolder.instance.prepare(app, SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype"));
        ApiManager.getInstance().init(serverUrl, DeviceInfo.getVersionName(app),
                AppInfo.getDeviceId(), app.getCacheDir(), 10485760L);
    }

    public void loadDrawables() {
        // The frames are built only when the list is null or empty, so repeated calls reuse the
        // loaded drawables; getContext stays null until init has run.
        if (isDrawablesEmpty()) {
            drawables = new ArrayList<Drawable>();
            int[] codes = new int[]{
                    Resources2.DrawableRes.playing_1,
                    Resources2.DrawableRes.playing_2,
                    Resources2.DrawableRes.playing_3,
            };
            for (int i = 0; i < codes.length; i++) {
                Drawable d = getContext().getResources().getDrawable(codes[i]);
                drawables.add(d);
            }
        }
    }

    public void releaseDrawables() {
        if (isDrawablesEmpty()) return;
        for (int i = 0; i < drawables.size(); i++) {
            drawables.remove(i);
        }
        // A null list makes isDrawablesEmpty true, so a later loadDrawables loads the frames
        // again.
        drawables = null;
    }

    private List<Drawable> drawables;

    public Drawable getDrawable(int index) {
        if (isDrawablesEmpty()) return null;
        // The index wraps with modulo, so with three frames index 4 returns the second frame
        // (playing_2); a negative index gives a negative remainder and get throws.
        return drawables.get(index % drawables.size());
    }

    private boolean isDrawablesEmpty() {
        return drawables == null || drawables.size() == 0;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setCredentials(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setPortalUrl(String url) {
        this.portalUrl = url;
    }

    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    /**
     * The URL is built by string concatenation, so before setPortalUrl is called the result begins
     * with "null".
     */
    public String getPosterInfoUrl() {
        return portalUrl + "/api/children/poster/getUrlInfo";
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
