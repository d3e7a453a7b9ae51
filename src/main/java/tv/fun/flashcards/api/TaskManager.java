/*
 * Starts background fetch and upload tasks. Each public method builds a new task with the shared
 * Context, records it in the tag map when the request carries a tag, then executes it with the
 * request, and the task reports back through the given Callback. The map is what lets cancel(tag)
 * find a running task later; requests built without a tag, and the payment methods, never enter
 * it. setContext should run before any fetch, because each task is built with whatever Context the
 * field holds at that moment.
 */
package tv.fun.flashcards.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.api.task.ActivityInfoTask;
import tv.fun.flashcards.api.task.BaseTask2;
import tv.fun.flashcards.api.task.CardListTask;
import tv.fun.flashcards.api.task.LauncherTask;
import tv.fun.flashcards.api.task.PayGatewayTask;
import tv.fun.flashcards.api.task.PayStatusTask;
import tv.fun.flashcards.api.task.PersonalCenterTask;
import tv.fun.flashcards.api.task.RecommendQuitTask;
import tv.fun.flashcards.api.task.TestListTask;
import tv.fun.flashcards.api.task.TestUploadTask;
import tv.fun.flashcards.api.task.TicketConsumeTask;
import tv.fun.flashcards.api.task.TopicDetailTask;
import tv.fun.flashcards.api.task.UnlockPackageTask;
import tv.fun.flashcards.api.task.UpPackageTask;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.api.response.CardListResponse;
import tv.fun.flashcards.api.response.CategoryCardResponse;
import tv.fun.flashcards.api.response.ItemListResponse;
import tv.fun.flashcards.api.response.PersonalCenterResponse;
import tv.fun.flashcards.api.response.ProductListResponse;
import tv.fun.flashcards.api.response.StringPairResponse;
import tv.fun.flashcards.api.response.StringResponse;
import tv.fun.flashcards.api.response.UnlockPackageResponse;
import tv.fun.flashcards.api.response.UpPackageResponse;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.bean.PayGatewayBean;
import tv.fun.flashcards.bean.PayStatusBean;
import tv.fun.flashcards.bean.TestResultBean;

/**
 * Single entry point that builds one task per call, runs it, and keeps tagged tasks in a map so
 * cancel can stop them by tag.
 */
public class TaskManager {

    /**
     * Lazily created by getInstance and then reused, so the context and the task map are shared by
     * every caller.
     */
    private static TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null)
            instance = new TaskManager();
        return instance;
    }

    /**
     * Stays null until setContext runs, and tasks built before then receive null.
     */
    private Context context;
    /**
     * Maps each request tag to the last task started under it, so it holds at most one task per
     * tag.
     */
    private Map<String, BaseTask2> tasks = new HashMap<>();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * One task per tag: a second task with the same tag replaces the entry, and the earlier task
     * is not cancelled, so cancel can no longer reach it.
     */
    private void addTask(String tag, BaseTask2 task) {
        // A request with a null tag is still executed by its caller, but it is never stored, so it
        // cannot be cancelled.
        if (tag == null || task == null)
            return;
        if (!tasks.containsKey(tag)) {
            tasks.put(tag, task);
            Log.v("ISdkInterfaceImpl", "addTask:" + tag);
        } else {
            // Example: fetchItemList with tag "home" stores task A. A second call with "home"
            // stores B in its place while A keeps running, and cancel("home") then stops only B.
            tasks.remove(tag);
            tasks.put(tag, task);
            Log.v("ISdkInterfaceImpl", "addTask replace:" + tag);
        }
    }

    private void cancelTask(String tag) {
        if (tag == null)
            return;
        if (tasks.containsKey(tag)) {
            // Cancels the stored task, then forgets it; a later cancel with the same tag does
            // nothing.
            tasks.get(tag).cancel(true);
            tasks.remove(tag);
            Log.v("ISdkInterfaceImpl", "cancelTaskInner:" + tag);
        }
    }

    //<editor-fold desc="Public fetch public">
    public void fetchItemList(SimpleRequest request, Callback<ItemListResponse> callback) {
        // Each call builds a fresh task and executes it once. A null request is still executed,
        // just without map tracking.
        LauncherTask task = new LauncherTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchCategoryCards(SimpleRequest request, Callback<CategoryCardResponse> callback) {
        TopicDetailTask task = new TopicDetailTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchUpPackages(SimpleRequest request, Callback<UpPackageResponse> callback) {
        UpPackageTask task = new UpPackageTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchCardList(SimpleRequest request, Callback<CardListResponse> callback) {
        CardListTask task = new CardListTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchBaseTest(SimpleRequest request, Callback<BaseTestBean> callback) {
        TestListTask task = new TestListTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchPersonalCenter(SimpleRequest request, Callback<PersonalCenterResponse> callback) {
        PersonalCenterTask task = new PersonalCenterTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void submitTestResult(TripleRequest request, Callback<TestResultBean> callback) {
        // Uploads take a TripleRequest and go through the same tag tracking as the fetches, so a
        // tagged upload can be cancelled.
        TestUploadTask task = new TestUploadTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    /**
     * Payment calls take no tag and are never put in the map, so cancel cannot stop them.
     */
    public void requestPayGateway(String url, ParamsBuilder params, Callback<PayGatewayBean> callback) {
        // Here the caller gives the target url, unlike the other tasks, and the parameters reach
        // the task as a ParamsBuilder instead of a request object.
        PayGatewayTask task = new PayGatewayTask(this.context, url, null, callback);
        task.execute(params);
    }

    public void queryPayStatus(ParamsBuilder params, Callback<PayStatusBean> callback) {
        PayStatusTask task = new PayStatusTask(this.context, null, callback);
        task.execute(params);
    }

    public void fetchUnlockPackage(TripleRequest request, Callback<UnlockPackageResponse> callback) {
        UnlockPackageTask task = new UnlockPackageTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    /**
     * The method fixes only the response type; the task class built here decides how the request's
     * three strings are used.
     */
    public void fetchStringPair(TripleRequest request, Callback<StringPairResponse> callback) {
        TicketConsumeTask task = new TicketConsumeTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchStringResponse(TripleRequest request, Callback<StringResponse> callback) {
        RecommendQuitTask task = new RecommendQuitTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    public void fetchProductList(SimpleRequest request, Callback<ProductListResponse> callback) {
        ActivityInfoTask task = new ActivityInfoTask(this.context, null, callback);
        if (request != null)
            this.addTask(request.getTag(), task);
        task.execute(request);
    }

    //</editor-fold>

    public void cancel(String tag) {
        // Example: after fetchCardList(new SimpleRequest("cards", id), cb), cancel("cards")
        // cancels that task and drops its entry. A tag that was never used, or null, does nothing.
        cancelTask(tag);
    }
}
