/*
 * Grid layout manager that pauses TVImageloader while the list is dragged or settling and resumes
 * it once scrolling stops. It records the latest scroll state for getCurScrollState. Each time
 * scrolling stops, if the first fully visible item is position 1, it jumps back to position 0 so
 * the start of the list is fully shown.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import tv.fun.flashcards.adapter.CardCategoryAdapter;
import tv.fun.flashcards.memory.TVImageloader;

public class FunGridLayoutManager extends GridLayoutManager {
    private Context mContext;
    /**
     * Holds the last state passed to onScrollStateChanged; it starts as idle.
     */
    private int curScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int smoothTargetPosition = -1;
    public FunGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        mContext = context;
    }

    public FunGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        mContext = context;
    }


    public FunGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }




    public void setAdapter(CardCategoryAdapter adapter) {
        mAdapter = adapter;
    }

    CardCategoryAdapter mAdapter;
    public int getCurScrollState(){
        return curScrollState;
    }

    @Override
    public void onScrollStateChanged(int state) {
        curScrollState = state;
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                Log.v("lxp", "TVImageloader resume");
                TVImageloader.getInstance().resume(mContext);
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                Log.v("lxp", "TVImageloader pause");
                TVImageloader.getInstance().pause(mContext);
                break;
        }
        // findFirstCompletelyVisibleItemPosition counts only unclipped items, so a partly hidden
        // item 0 followed by a fully visible item 1 triggers the jump.
        if(state==RecyclerView.SCROLL_STATE_IDLE){
            if(findFirstCompletelyVisibleItemPosition()==1){
                scrollToPosition(0);
            }
        }
    }
}
