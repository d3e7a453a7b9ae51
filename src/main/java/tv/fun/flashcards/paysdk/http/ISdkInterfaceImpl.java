/*
 * Lazily created singleton that serves each ISdkInterface call by building a task from the stored
 * Context and the caller's callback, then executing it with the request. The two sign-string calls
 * register their task in taskMap under the request's id, so cancelTask can later cancel it and
 * drop it. getPayData registers nothing, so cancelTask never reaches its task. setContext should
 * come before any request, or tasks are built with a null Context.
 */
package tv.fun.flashcards.paysdk.http;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.bean.PayGatewayBean;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.paysdk.http.response.Common1Response;
import tv.fun.flashcards.paysdk.http.task.BaseTask;
import tv.fun.flashcards.paysdk.http.task.GetBftvSignTask;
import tv.fun.flashcards.paysdk.http.task.GetDomySignTask;
import tv.fun.flashcards.paysdk.http.task.GetPayInfoTask;

public class ISdkInterfaceImpl implements ISdkInterface {
  public static final String TAG = "ISdkInterfaceImpl";

  private static ISdkInterfaceImpl sImpl;
  private Context mContext;
  /**
   * Maps request id to its task. Entries leave only through cancelTaskInner or replacement, so a
   * finished task stays until then.
   */
  private Map<String, BaseTask> taskMap = new HashMap<>();

  public static ISdkInterfaceImpl getInstance() {
    if (sImpl == null) {
      sImpl = new ISdkInterfaceImpl();
    }
    return sImpl;
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public Context getContext() {
    return mContext;
  }

  private void addTask(String id, BaseTask task) {
    if (id == null || task == null) {
      return;
    }
    // A repeated id replaces the older task without cancelling it, and that older task can then no
    // longer be reached through cancelTask.
    if (!taskMap.containsKey(id)) {
      taskMap.put(id, task);
      Log.v(TAG, "addTask:" + id);
    } else {
      taskMap.remove(id);
      taskMap.put(id, task);
      Log.v(TAG, "addTask replace:" + id);
    }
  }

  private void cancelTaskInner(String id) {
    if (id == null) {
      return;
    }
    if (taskMap.containsKey(id)) {
      // cancel(true) lets a running task be interrupted; the entry is removed afterwards so the id
      // can be reused.
      taskMap.get(id).cancel(true);
      taskMap.remove(id);
      Log.v(TAG, "cancelTaskInner:" + id);
    }
  }

  @Override
  public void getPayData(String requestId, ParamsBuilder requestInfo,
                         IRequestCallback<PayGatewayBean> callback) {
    // requestId is handed to the task, but no taskMap entry is made here.
    GetPayInfoTask task = new GetPayInfoTask(mContext, requestId, null, callback);
    task.execute(requestInfo);
  }

  @Override
  public void getBftvSignStr(Common1Request request, IRequestCallback<Common1Response> callback) {
    GetBftvSignTask task = new GetBftvSignTask(mContext, null, callback);
    // A null request skips registration but is still executed.
    if (request != null) {
      addTask(request.getRequestId(), task);
    }
    task.execute(request);
  }

  @Override
  public void getDomySignStr(Common1Request request, IRequestCallback<Common1Response> callback) {
    GetDomySignTask task = new GetDomySignTask(mContext, null, callback);
    if (request != null) {
      addTask(request.getRequestId(), task);
    }
    task.execute(request);
  }

  @Override
  public void cancelTask(String id) {
    cancelTaskInner(id);
  }
}
