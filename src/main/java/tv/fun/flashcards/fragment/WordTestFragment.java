/*
 * Shows a horizontal list of word items through WordTestAdapter, with this fragment handed to the
 * adapter as both the click and the focus listener. onCreateView builds the list and keeps the
 * name, word name and image views in fields. The recyclerView field must be assigned before the
 * attach listener is added, because that listener reads it. Focused views are zoomed up and
 * restored when focus leaves, and scrolling is only logged.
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
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.adapter.WordTestAdapter;
import tv.fun.flashcards.bean.WordInnerCard;
import tv.fun.flashcards.util.AnimationHelper;

public class WordTestFragment extends BaseTestFragment implements View.OnClickListener, View.OnFocusChangeListener {
    RecyclerView recyclerView;
    ImageView imageView;
    WordTestAdapter adapter;
    TextView nameView;
    TextView wordNameView;

    public WordTestFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_test_layout, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.offsetChildrenHorizontal(150);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment fills both listener arguments, so onClick and onFocusChange below are the
        // handlers available to the adapter for its item views.
        adapter = new WordTestAdapter(getContext(), this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setSelected(true);
        recyclerView.addOnScrollListener(scrollListener);
        // When a child attaches and no item in the list has focus, focus moves to child 0, the
        // first attached view, which is not always adapter position 0 after scrolling.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (recyclerView.getChildCount() > 0 && !recyclerView.hasFocus()) {
                    View child = recyclerView.getChildAt(0);
                    if (!child.hasFocus())
                        child.requestFocus();

                }

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        nameView = (TextView) view.findViewById(R.id.name);
        wordNameView = (TextView) view.findViewById(R.id.word_name);
        imageView = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag is cast to WordInnerCard, so a view carrying any other non-null
        // tag makes the cast throw.
        WordInnerCard card = (WordInnerCard) view.getTag();

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus scales the view to 1.08 on both axes and losing focus returns it to 1.0,
        // so a view is either at normal size or 8% larger.
        if (b)
            AnimationHelper.INSANCE.zoomView(view, 1.08f, 1.08f);
        else
            AnimationHelper.INSANCE.zoomView(view, 1.0f, 1.0f);

    }

    /**
     * Kept in a field so one listener instance is registered in onCreateView. It only logs the
     * horizontal and vertical scroll deltas.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            Log.v("WordTestFragment", "dx:" + dx + " dy：" + dy);
        }
    };

}
