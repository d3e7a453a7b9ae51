/*
 * Holds a menu panel with a column of group buttons (clarity, play order, video mode) and one
 * option list per group. Moving focus onto a button shows that group's list and hides the other
 * two. setClarityData loads the clarity entries, picks the first one not marked 1080P or 4K,
 * selects it and reports it to the clarity listener. onClick hides the panel and reports the
 * focused group's current selection to the clarity or play-option listener. focusedView is shared
 * by the focus, click and focus-restore paths, so reopening the panel returns focus to the group
 * last used.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.res.Resources2.IdRes;
import tv.fun.flashcards.common.utils.DeviceInfo;

public class VideoClarityContainer extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * 画质切换监听接口
     */
    public static interface OnClarityChangeListener
    {
        /**
         * 画质发生切换
         * @param selectIndex 选中的画质索引
         * @param clarityPath 选中的画质路径
         * @param needsReload 是否需要刷新视频源重新加载视频
         * @param savePreference 是否保存用户选择
         */
        public void onClarityChanged(int selectIndex, String clarityPath, boolean needsReload, boolean savePreference);
    }

    /**
     * 播放选项监听接口
     */
    public static interface OnPlayOptionListener
    {
        public void onVideoModeChanged(int selectIndex);
        public void onPlayOrderChanged(boolean loop, String orderName);
    }

    /**
     * Option list for the video-mode group; its selected index goes straight to
     * onVideoModeChanged.
     */
    ScrollLinearLayout videoModeLayout;

    /**
     * Option list for clarity entries, filled from the JSON array by setClarityData; its indexes
     * match clarityData indexes.
     */
    ScrollLinearLayout clarityLayout;

    /**
     * Option list for play order; index 1 means looping and index 0 means not looping, as
     * setLooping and the click handler both assume.
     */
    ScrollLinearLayout playOrderLayout;

    /**
     * Column of group buttons; their focus changes come to onFocusChange and decide which option
     * list is shown.
     */
    VideoClarityView clarityView;

    /**
     * Assigned by VideoControllerView.initialize; every clarity report is skipped while it is
     * null.
     */
    OnClarityChangeListener clarityListener;

    /**
     * Receives play-order and video-mode choices; VideoControllerView assigns itself here when it
     * is inflated.
     */
    OnPlayOptionListener optionListener;

    /**
     * Clarity entries, each a JSON object read for "clarity" and for "fsp", either directly or
     * from the first element of "codes"; null until setClarityData runs.
     */
    private JSONArray clarityData;

    /**
     * 当前选择的清晰度
     */
    private int clarityIndex;

    /**
     * 当前焦点分组的视图（视频画质、播放模式和播放顺序）
     */
    private View focusedView;

    public VideoClarityContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VideoClarityContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoClarityContainer(Context context)
    {
        super(context);
    }

    /**
     * 初始化画质列表数据
     */
    public final void setClarityData(JSONArray clarityArray)
    {
        // Stored first because the default-index search and the URL lookup below both read
        // clarityData.
        clarityData = clarityArray;

        clarityLayout.setClarityItems(clarityArray, this);

        // Example: entries 4K, 1080P, 720P give a default index of 2, which is selected in the
        // list.
        clarityIndex = findDefaultClarityIndex();
        clarityLayout.selectChild(clarityIndex);

        // Reports the default with false in the third (reload) argument and true in the fourth.
        notifyClarityChanged(clarityIndex, false);
    }

    /**
     * 当前清晰度为受限的高画质时，重置为默认清晰度
     */
    public final void resetClarity()
    {
        // The check is true only on a low-end device when the current entry is 1080P or 4K; then
        // the first non-high entry is selected. clarityIndex itself is left unchanged, so
        // applyClarity can bring the earlier choice back later.
        if (isHighClarityAllowed(clarityIndex))
        {
            int defaultIndex = findDefaultClarityIndex();
            // The listener is told only when selectChild returns true.
            if (clarityLayout.selectChild(defaultIndex))
            {
                // 重置清晰度
                notifyClarityChanged(defaultIndex, true);
            }
        }
    }

    public final void applyClarity()
    {
        // Uses the same low-end, 1080P/4K condition as resetClarity, then reselects the stored
        // clarityIndex and reports it with true in the reload argument; on other devices or for
        // lower entries nothing happens.
        if (isHighClarityAllowed(clarityIndex))
        {
            if (clarityLayout.selectChild(clarityIndex))
            {
                // 应用用户之前选择的清晰度
                notifyClarityChanged(clarityIndex, true);
            }
        }
    }

    /**
     * 设置循环播放
     * @param isLoop
     */
    public final void setLooping(boolean isLoop)
    {
        // Moves the list only when its selection differs; for example, isLoop true with index 0
        // selected selects index 1 and scrolls to it.
        if ((isLoop ? 1 : 0) != playOrderLayout.getSelectedIndex())
        {
            playOrderLayout.selectChild(isLoop ? 1 : 0);
            playOrderLayout.scrollToSelected();
        }

        if (optionListener != null)
        {
            // Passes a null order name, which VideoControllerView treats as no toast; the player
            // setting is pushed even when the selection did not change.
            optionListener.onPlayOrderChanged(isLoop, null);
        }
    }

    /**
     * 将视频模式、清晰度和播放顺序列表滚动到选中项
     */
    public final void clearSelections()
    {
        // Only scrolls each list to its current selection; the selections themselves stay as they
        // are.
        videoModeLayout.scrollToSelected();
        clarityLayout.scrollToSelected();
        playOrderLayout.scrollToSelected();
    }

    /**
     * 如果是视频画质、播放模块和播放顺序按键分组，监听OK键
     */
    @Override
    public void onClick(View view)
    {
        // The panel is hidden first, even when no group has focus and nothing is reported.
        setVisibility(View.GONE);

        if (focusedView == null)
        {
            return;
        }
        
        int resId = focusedView.getId();
        if (resId == IdRes.video_clarity)
        {
            // 选择了视频画质
            if (clarityListener != null)
            {
                // The list selection is copied into clarityIndex only when a listener exists; it
                // is then reported with true for both reload and save.
                clarityIndex = clarityLayout.getSelectedIndex();
                String url = getClarityUrl(clarityIndex);
                clarityListener.onClarityChanged(clarityIndex, url, true, true);
            }
        }
        else if (resId == IdRes.video_play_order)
        {
            // 选择了播放顺序
            if (optionListener != null)
            {
                int selectIndex = playOrderLayout.getSelectedIndex();
                String orderName = playOrderLayout.getContent(selectIndex);
                // Index 1 of the play-order list is passed as looping true, with the item's text
                // as the name used in the toast.
                optionListener.onPlayOrderChanged((selectIndex == 1), orderName);
            }
        }
        else if (resId == IdRes.video_video_mode)
        {
            // 选择了视频模式
            if (optionListener != null)
            {
                optionListener.onVideoModeChanged(videoModeLayout.getSelectedIndex());
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            // Remembered so onClick knows which group to report and focus can return here later;
            // only gaining focus updates it, and losing focus keeps the old value.
            focusedView = view;

            int resId = view.getId();
            if (resId == IdRes.video_clarity)
            {
                showFocusedGroup(clarityLayout, videoModeLayout, playOrderLayout);
            }
            else if (resId == IdRes.video_play_order)
            {
                showFocusedGroup(playOrderLayout, videoModeLayout, clarityLayout);
            }
            else if (resId == IdRes.video_video_mode)
            {
                showFocusedGroup(videoModeLayout, clarityLayout, playOrderLayout);
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        // Sends focus back to the last focused group button instead of letting the layout choose,
        // as when the controller calls requestFocus after MENU.
        if (focusedView != null)
        {
            return focusedView.requestFocus();
        }

        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The clarity list is filled only by setClarityData; the video-mode and play-order lists
        // get setTextItems here with this view as listener.
        clarityLayout = (ScrollLinearLayout)findViewById(IdRes.video_clarity_clarity);

        videoModeLayout = (ScrollLinearLayout)findViewById(IdRes.video_clarity_video_mode);
        videoModeLayout.setTextItems(this);

        playOrderLayout = (ScrollLinearLayout)findViewById(IdRes.video_clarity_play_order);
        playOrderLayout.setTextItems(this);

        clarityView = (VideoClarityView)findViewById(IdRes.video_clarity_list);
        // bindItems must run before the focus request below, so that onFocusChange sees it and
        // sets focusedView and the visible group.
        clarityView.bindItems(this);

        View claritBtn = clarityView.findViewById(IdRes.video_clarity);
        claritBtn.requestFocus();
    }

    private void notifyClarityChanged(int clarityIndex, boolean savePreference)
    {
        // Only a nonzero index sets the list's needsScrollReset flag; index 0 leaves the flag as
        // it is.
        if (clarityIndex > 0)
        {
            clarityLayout.needsScrollReset = true;
        }

        if (clarityListener != null)
        {
            String clarityUrl = getClarityUrl(clarityIndex);
            // The caller's flag goes into the third argument, which the interface names
            // needsReload; the fourth argument is always true.
            clarityListener.onClarityChanged(clarityIndex, clarityUrl, savePreference, true);
        }
    }

    /**
     * Returns the "clarity" string at the stored index; any exception, such as no data having been
     * set yet, is caught and the empty string is returned.
     */
    public String getClarity(){
        String clarity = "";
        try
        {
            clarity = clarityData.optJSONObject(clarityIndex).optString("clarity");
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return clarity;
    }

    private String getClarityUrl(int index)
    {
        try
        {
            // Prefers the "fsp" of the first element in the entry's "codes" array and falls back
            // to the entry's own "fsp"; any exception, such as an empty "codes" array or a missing
            // entry, gives null.
            JSONArray avJson = clarityData.optJSONObject(index).optJSONArray("codes");
            if(avJson != null){
                return avJson.optJSONObject(0).optString("fsp");
            }else {
                return clarityData.optJSONObject(index).optString("fsp");
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * 设备受限时，判断指定清晰度是否为高画质(1080P,4K)
     * @param index
     * @return
     */
    private boolean isHighClarityAllowed(int index)
    {
        // Returns true only on a low-end device and only for an entry whose "clarity" is 1080P or
        // 4K, ignoring case; on other devices it is false.
        boolean highClarity = false;

        if (DeviceInfo.isLowEndDevice())
        {
            try
            {
                JSONObject clarityObj = clarityData.optJSONObject(index);
                String clarity = clarityObj.optString("clarity");
                if ("1080P".equalsIgnoreCase(clarity) || "4K".equalsIgnoreCase(clarity))
                {
                    highClarity = true;
                }
            }
            catch (Exception e)
            {
                highClarity = false;
            }
        }

        return highClarity;
    }

    private boolean isHighClarity(int index)
    {
        boolean highClarity = false;
        // Same test without the device check; an index with no object leaves clarityObj null, and
        // the resulting exception counts as not high.
        try
        {
            JSONObject clarityObj = clarityData.optJSONObject(index);
            String clarity = clarityObj.optString("clarity");
            if ("1080P".equalsIgnoreCase(clarity) || "4K".equalsIgnoreCase(clarity))
            {
                highClarity = true;
            }
        }
        catch (Exception e)
        {
            highClarity = false;
        }
        return highClarity;
    }

    private int findDefaultClarityIndex()
    {
        int clarityCount = clarityData.length();

        // Fallback when every entry is high: the last index, or 0 for an empty array. For example,
        // 4K, 1080P gives 1.
        int allowedQuality = clarityCount > 0 ? clarityCount - 1 : 0;

        clarityCount = clarityData.length();
        // The first entry that is not 1080P or 4K wins, so list order decides the default.
        for (int index = 0; index < clarityCount; index++)
        {
            if (!isHighClarity(index))
            {
                allowedQuality = index;
                break;
            }
        }
        return allowedQuality;
    }

    /**
     * Hides the two other lists and scrolls each to its selection before showing the focused one,
     * so one option list is visible at a time.
     */
    private static void showFocusedGroup(View layout, ScrollLinearLayout layout1, ScrollLinearLayout layout2)
    {
        layout1.setVisibility(View.GONE);
        layout1.scrollToSelected();

        layout2.setVisibility(View.GONE);
        layout2.scrollToSelected();

        layout.setVisibility(View.VISIBLE);
    }
}
