/*
 * LinearLayout of selectable option rows that scrolls its own content as D-pad focus moves. Rows
 * come either from existing children filled from a string-array attribute or from rows inflated
 * for each JSON clarity entry, and both paths set focus limits and clicks through setupItemFocus.
 * The selection is held in selectedView and shown by each row's video_selected marker.
 * dispatchKeyEvent records the last pressed key so that requestChildFocus can scroll by one row in
 * that direction.
 */
package tv.fun.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.children.util.ArrayUtils;
import tv.fun.flashcards.res.Resources2;

/**
 * 可滚动的LinearLayout，用于可选择的选项列表。
 */
public class ScrollLinearLayout extends LinearLayout  implements View.OnClickListener {

    /**
     * Key code of the last key press, kept until the next focus change; 0 means none.
     */
    private int lastKeyCode;
    private View selectedView;
    private View.OnClickListener clickListener;
    private String[] contents;
    /**
     * When set, the next layout scrolls to the selection and clears the flag.
     */
    boolean needsScrollReset;

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Resources2.StyleableRes.ScrollLinearLayout);

        // Without the contents attribute, contents stays null.
        int contentArray = typedArray.getResourceId(Resources2.StyleableRes.ScrollLinearLayout_contents, 0);

        if (contentArray > 0) {
            contents = resources.getStringArray(contentArray);
        }

        typedArray.recycle();
    }

    public final void setTextItems(OnClickListener clickListener) {
        this.clickListener = clickListener;
        int len = ArrayUtils.lengthOf(contents);
        // Needs at least as many children as texts; the i-th child gets the i-th text.
        for (int i=0; i < len; ++i) {
            View child = getChildAt(i);
            ((TextView)child.findViewById(Resources2.IdRes.video_text)).setText(contents[i]);
            setupItemFocus(child, i, len);
        }
    }

    public final void setClarityItems(JSONArray clarities, View.OnClickListener clickListener) {
        removeAllViews();
        this.clickListener = clickListener;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Old rows and the old listener are replaced. len also counts null entries, so the first
        // and last rows are judged by array index, and rows get ids i + 1, for example 1, 2 and 3
        // for three entries.
        int len = clarities.length();
        for (int i = 0; i < len; ++i) {
            JSONObject object = clarities.optJSONObject(i);
            if (object != null) {
                View child = inflater.inflate(Resources2.LayoutRes.video_clarity_item_view, this, false);
                ((TextView) child.findViewById(Resources2.IdRes.video_text)).setText(object.optString("clarity"));
                child.setId(i + 1);
                setupItemFocus(child, i, len);
                addView(child);
            }
        }
    }

    /**
     * With a selection, the scroll moves to the top of the selected item.
     */
    public final void scrollToSelected() {
        View selection = selectedView;
        if (selection != null) {
            int scrollHeight = selection.getTop();
            scrollTo(0, scrollHeight);
        }
    }

    public final String getContent(int what) {
        return contents[what];
    }

    public final int getSelectedIndex() {
        // Gives -1 when nothing is selected or the selection is no longer a child.
        View selectedView = this.selectedView;
        return indexOfChild(selectedView);
    }

    /**
     * Returns false and changes nothing when the row at index is already selected; otherwise marks
     * that row selected and every other row unselected.
     */
    public final boolean selectChild(int index) {
        if (getChildAt(index) != selectedView) {
            int len = getChildCount();
            for(int i=0; i < len; ++i) {
                View child = getChildAt(i);
                setItemSelected(child, i == index);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        // Scrolls in the direction of the key that caused the focus change, by one row height plus
        // its bottom margin; resetting lastKeyCode keeps focus changes that no key press caused
        // from scrolling.
        int keyCode = lastKeyCode;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                scrollBy(0, getItemScrollHeight(child));
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                scrollBy(0, -getItemScrollHeight(child));
                break;
            }
        }
        lastKeyCode = 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int action = ev.getAction();
        // Recorded before the key is dispatched, so the focus change it triggers can see it in
        // requestChildFocus.
        if(action == KeyEvent.ACTION_DOWN) {
            lastKeyCode = ev.getKeyCode();
        }

        return super.dispatchKeyEvent(ev);
    }

    @Override
    public void onClick(View v) {
        View selectedChild = selectedView;
        // A click on the row already selected hides the parent, which must be a ViewGroup; a click
        // on any other row selects it and then tells the listener.
        if (selectedChild == v) {
            ((ViewGroup)getParent()).setVisibility(View.GONE);
        } else {
            int len = getChildCount();
            for(int i=0; i < len; ++i) {
                View child = getChildAt(i);
                setItemSelected(child, v == child);
            }

            OnClickListener listener = clickListener;
            if (listener != null) {
                listener.onClick(v);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int a, int b, int c, int d) {
        super.onLayout(changed, a, b, c, d);

        // Scrolling waits for layout because the selection's getTop is only known once the
        // children are placed.
        if (needsScrollReset) {
            needsScrollReset = false;
            scrollToSelected();
        }
    }

    /**
     * The first item is selected and locks up-focus to itself. The last item locks down-focus, and
     * every item locks left-focus. With a single item, both up and down are locked.
     */
    private void setupItemFocus(View child, int i, int len) {
        // Uses the row's own id, so each limit keeps focus on the same row.
        int id = child.getId();
        if (i == 0) {
            setItemSelected(child, true);
            // 用自身id设置焦点，阻止焦点从第一项继续向上移动。
            child.setNextFocusUpId(id);
        }
        if (i == len -1){
            child.setNextFocusDownId(id);
        }

        child.setNextFocusLeftId(id);
        child.setOnClickListener(this);
    }

    /**
     * Row height plus its bottom margin, for example 60 + 10 = 70; the row's layout params must be
     * MarginLayoutParams.
     */
    private int getItemScrollHeight(View child) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();
        return child.getHeight() + marginLayoutParams.bottomMargin;
    }

    /**
     * Only selecting updates selectedView; deselecting just clears the row's selected state and
     * hides its marker.
     */
    private void setItemSelected(View itemView, boolean selected) {
        View selection = itemView.findViewById(Resources2.IdRes.video_selected);
        if (selected) {
            selectedView = itemView;
            itemView.setSelected(true);
            selection.setVisibility(VISIBLE);
        } else {
            itemView.setSelected(false);
            selection.setVisibility(GONE);
        }
    }

}
