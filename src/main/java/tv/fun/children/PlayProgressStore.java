/*
 * Stores per-video playback progress and a counter for the screen-off tip in one private
 * SharedPreferences file. Each video's progress is a JSON string stored under the decimal video
 * id, holding the id, item index, position and the local midnight of the day it was written.
 * Reading progress always writes the entry back, so a read refreshes save_day to today and creates
 * a zeroed entry for an id that has none. The tip counter is a separate int key in the same file.
 */
package tv.fun.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import tv.fun.flashcards.common.utils.SystemPropertyUtil2;

/**
 * 播放进度存储，按id记录上次播放进度，单独存储
 */
@SuppressLint("NewApi")
public final class PlayProgressStore {
    private final SharedPreferences prefs;

    public PlayProgressStore(Context context) {
        prefs = context.getSharedPreferences("video_settings", Context.MODE_PRIVATE);
    }

    public boolean shouldShowScreenOffTip() {
        String chipType = SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype");
        // On devices whose chip type property reads "358" the tip is never shown and the counter
        // is left untouched.
        if ("358".equals(chipType)) {
            return false;//358芯片类型不显示息屏提示
        }
        int showCount = prefs.getInt("screen_off_tips_count", 0);
        // Calls with stored counts 0, 1 and 2 return true and write 1, 2 and 3; from the fourth
        // call on the count stays at 3 and the result is false.
        if (showCount < 3) {
            prefs.edit().putInt("screen_off_tips_count", showCount + 1)
                    .apply();
            return true;
        }
        return false;
    }

    public Pair<Integer, Integer> getPlayProgress(int videoId) {
        // The key is the id as decimal text, so video 42 is stored under "42".
        String json = prefs.getString("" + videoId, null);
        int playItem = 0;
        int playPos = 0;
        if (TextUtils.isEmpty(json)) {
            // An id with no entry gets a stored (0, 0) entry and (0, 0) is returned.
            savePlayProgress(videoId, 0, 0);
        } else {
            JSONObject obj = JSONObject.parseObject(json);
            if (obj.containsKey("play_item")) {
                playItem = obj.getInteger("play_item");
            }
            if (obj.containsKey("play_pos")) {
                playPos = obj.getInteger("play_pos");
            }
            // Writing the same values back only refreshes save_day; a field missing from the JSON
            // falls back to 0 and is then stored explicitly.
            savePlayProgress(videoId, playItem, playPos);
        }
        return new Pair<>(playItem, playPos);
    }

    public void savePlayProgress(int videoId, int playItem, int playPos) {
        String json = buildProgressJson(videoId, playItem, playPos);
        prefs.edit().putString("" + videoId, json).apply();
    }

    private String buildProgressJson(int id, int playItem, int playPos) {
        // 以当天0点为基准记录保存日期
        Calendar calendar = Calendar.getInstance();
        // Clearing the time fields makes two saves on the same day, at 09:00 and at 21:00, store
        // the same save_day value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        JSONObject progressObj = new JSONObject();
        progressObj.put("id", id);
        progressObj.put("play_item", playItem);
        progressObj.put("play_pos", playPos);
        progressObj.put("save_day", today);
        return progressObj.toJSONString();
    }
}
