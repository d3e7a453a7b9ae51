/*
 * Sound quiz page: a horizontal list whose items are handled by this fragment as click and focus
 * listener, plus a name text and a play button looked up for later use. Focus is handed to the
 * list's first visible child once children attach. Focused items are zoomed to 1.08 and back to 1
 * when focus leaves.
 */
package tv.fun.flashcards.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.adapter.SoundTestAdapter;
import tv.fun.flashcards.bean.InnerCard;
import tv.fun.flashcards.util.AnimationHelper;

public class SoundTestFragment extends BaseTestFragment implements View.OnClickListener, View.OnFocusChangeListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    SoundTestAdapter adapter;
    TextView nameView;

    RecyclerView recyclerView;
    Button playButton = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are left for the container.
        View v = inflater.inflate(R.layout.sound_test_layout, null);
        LinearLayoutManager l = new LinearLayoutManager(getActivity());
        l.offsetChildrenHorizontal(150);
        l.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(l);
        adapter = new SoundTestAdapter(getContext(), this, this);

        recyclerView.setAdapter(adapter);
        // setSelected also propagates to the list's children, so selector drawables in them show
        // their selected state.
        recyclerView.setSelected(true);
        recyclerView.addOnScrollListener(scrollListener);
        // When a child attaches and the list holds no focus yet, the first visible item takes
        // focus.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View childView) {
                if (recyclerView.getChildCount() > 0) {
                    View firstChild = recyclerView.getChildAt(0);
                    if (!recyclerView.hasFocus()) {
                        firstChild.requestFocus();
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View childView) {

            }
        });
        // Kept in fields so that later code can reach the name text and play button without
        // another lookup.
        nameView = (TextView) v.findViewById(R.id.name);
        playButton = (Button) v.findViewById(R.id.play);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        InnerCard card = (InnerCard) v.getTag();

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Logs each scroll delta under the SoundTestFragment tag; the state callback does
            // nothing.
            Log.v("SoundTestFragment", "dx:" + dx + " dy：" + dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        if(hasFocus){
            // Passes a scale of 1.08 on both axes when an item gains focus and 1 when it loses
            // focus.
            AnimationHelper.INSANCE.zoomView(v, 1.08f, 1.08f);
        }else{
            AnimationHelper.INSANCE.zoomView(v, 1f, 1f);
        }
    }
}
