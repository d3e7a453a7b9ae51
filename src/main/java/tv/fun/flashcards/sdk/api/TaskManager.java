/*
 * Starts SDK network tasks and keeps the latest task for each request token in a map. Each public
 * method picks a BaseTask2 subclass from the request and builds it with the stored context and the
 * caller's callback. It then records the task under the request's token and calls execute with the
 * request. setContext must be called before any tasks are created, because the context is read
 * when each task is built.
 */
package tv.fun.flashcards.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.f.a.a.PosterParam;
import tv.fun.flashcards.f.a.a.VideoRequest;
import tv.fun.flashcards.f.a.b.LoginResponse;
import tv.fun.flashcards.f.a.c.AnchorVideoTask;
import tv.fun.flashcards.f.a.c.BaseTask2;
import tv.fun.flashcards.f.a.c.EpisodeTask;
import tv.fun.flashcards.f.a.c.MediaPlayTask;
import tv.fun.flashcards.f.a.c.OrangePlayTask;
import tv.fun.flashcards.f.a.c.PosterTask;
import tv.fun.flashcards.f.a.c.TopicTask;

public class TaskManager {

    private static TaskManager instance;

    /**
     * Maps a request token to the most recent task started with it, so a second task with the same
     * token replaces the first.
     */
    private Map<String, BaseTask2> tasks = new HashMap<>();

    private Context context;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * A null token or task is ignored, while an empty-string token is stored like any other key.
     */
    private void addTask(String id, BaseTask2 task) {
        if (id == null || task == null) {
            return;
        }
        if (!tasks.containsKey(id)) {
            tasks.put(id, task);
            Log.v("ISdkInterfaceImpl", "addTask:" + id);
        } else {
            tasks.remove(id);
            tasks.put(id, task);
            Log.v("ISdkInterfaceImpl", "addTask replace:" + id);
        }
    }

    public void getVideoList(VideoRequest videoRequest, TaskCallback<LoginResponse> taskCallback) {
        BaseTask2 baseTask = null;
        // The request title selects the list task: "video_episode" gives EpisodeTask,
        // "video_anchor" gives AnchorVideoTask and "video_special" gives TopicTask.
        if (TextUtils.equals(videoRequest.getTitle(), "video_episode")) {
            baseTask = new EpisodeTask(context, null, taskCallback);
        } else if (TextUtils.equals(videoRequest.getTitle(), "video_anchor")) {
            baseTask = new AnchorVideoTask(context, null, taskCallback);
        } else if (TextUtils.equals(videoRequest.getTitle(), "video_special")) {
            baseTask = new TopicTask(context, null, taskCallback);
        }

        // Any other title only logs and returns, so the callback is never called for that request.
        if (baseTask == null) {
            Log.v("ISdkInterfaceImpl", "getVideoList error!the video type is invalide.return. type:" + videoRequest.getTitle());
            return;
        }

        if (videoRequest != null) {
            addTask(videoRequest.getToken(), baseTask);
        }
        baseTask.execute(videoRequest);
    }

    public void getVideoPlay(VideoRequest videoRequest, TaskCallback<LoginResponse> taskCallback) {
        if (videoRequest == null) return;

        BaseTask2 baseTask = null;

        // Playback uses MediaPlayTask for episodes and OrangePlayTask for both anchor and special
        // videos; unlike getVideoList, these tasks get "YOUR_APP_KEY" as their second argument.
        if (TextUtils.equals(videoRequest.getTitle(), "video_episode")) {
            baseTask = new MediaPlayTask(context, "YOUR_APP_KEY", taskCallback);
        } else if (TextUtils.equals(videoRequest.getTitle(), "video_anchor")) {
            baseTask = new OrangePlayTask(context, "YOUR_APP_KEY", taskCallback);
        } else if (TextUtils.equals(videoRequest.getTitle(), "video_special")) {
            baseTask = new OrangePlayTask(context, "YOUR_APP_KEY", taskCallback);
        }
        if (baseTask == null) {
            Log.v("ISdkInterfaceImpl", "getVideoPlay error!the video type is invalide.return. type:" + videoRequest.getTitle());
            return;
        }
        // Only a non-empty token registers the task, but the task still executes without one.
        if (videoRequest != null && !TextUtils.isEmpty(videoRequest.getToken())) {
            addTask(videoRequest.getToken(), baseTask);
        }
        baseTask.execute(videoRequest);
    }

    public void getShowDetail(PosterParam posterParam, TaskCallback<LoginResponse> taskCallback) {
        if (posterParam == null) return;

        // Each non-null poster request gets a PosterTask; a null request returns earlier without
        // calling the callback.
        BaseTask2 baseTask = new PosterTask(context, null, taskCallback);
        if (posterParam != null && !TextUtils.isEmpty(posterParam.getToken())) {
            addTask(posterParam.getToken(), baseTask);
        }
        baseTask.execute(posterParam);
    }

}
