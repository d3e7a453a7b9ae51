/*
 * Picture quiz page: a horizontal list of option cards built from testData, a title with an
 * animated speaker image, and audio that can play on entry. onCreateView finds the index of the
 * correct option and fills the adapter, with this fragment as click and focus listener. It plays
 * the audio when the "start" argument is true. The first click on a card locks the quiz, marks the
 * card right or wrong and tells the host activity through AnswerListener; if the pick is wrong, it
 * marks the correct card too. Focus zooms and highlights cards only until that first answer.
 */
package tv.fun.flashcards.fragment;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import net.ellerton.japng.error.PngException;

import tv.fun.flashcards.R;
import tv.fun.flashcards.a.PngDecoder;
import tv.fun.flashcards.adapter.PictureTestAdapter;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.AudioPlayer;
import tv.fun.flashcards.util.PlayerManager;
import tv.fun.flashcards.ui.FunApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PictureTestFragment extends BaseTestFragment implements View.OnClickListener,View.OnFocusChangeListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    PictureTestAdapter adapter;

    RecyclerView recyclerView;
    /**
     * Set by the first card click; after that, further clicks are ignored and focus no longer
     * highlights.
     */
    private boolean answered;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments must be set; a missing "start" key reads as false and skips autoplay.
        boolean start = getArguments().getBoolean("start");
        View v = inflater.inflate(R.layout.picture_test_layout, null);
        LinearLayoutManager l = new LinearLayoutManager(getActivity());
        l.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(l);
        // Each card gets this spacing on both sides, so neighbours sit two spacings apart: at 25
        // pixels the gap is 50, and the first card is inset 25.
        final int itemSpacing = (int) getResources().getDimensionPixelSize(R.dimen.dimen_25px);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                outRect.set(itemSpacing, 0, itemSpacing, 0);
            }
        });
        adapter = new PictureTestAdapter(getContext(), this, this);
        // testData must be set through setTestData before the view is built.
        List<BaseTestBean.Option> options = testData.getOptions();
        // Keeps the first option whose id matches the answer; if none matches, answerIndex keeps
        // its prior value, which is 0 for a new fragment.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getId() == testData.getAnswer()) {
                answerIndex = i;
                break;
            }
        }
        adapter.setOptions(options);
        recyclerView.setAdapter(adapter);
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
            public void onChildViewDetachedFromWindow(View v) {

            }
        });

        ((TextView)v.findViewById(R.id.name)).setText(getTestData().getTitle());
        ImageView iv = (ImageView)v.findViewById(R.id.iv_title);
        try {
            // On a read or decode failure animDrawable keeps its previous value, null on first
            // build, and the animation methods then return at once.
            animDrawable = PngDecoder.decodeDrawable(getContext(), FunApplication.getApplicationInstance().getAssets().open("broadcast_apng.png"));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (PngException e) {
            ThrowableExtension.printStackTrace(e);
        }
        iv.setImageDrawable(animDrawable);
        // Rewinds the speaker animation to its first frame and leaves it paused until audio plays.
        restartAnimation();
        if(start){
            playAudio();
        }
        return v;
    }

    public void playAudio(){
        // Every playback event rewinds and pauses the speaker animation on the UI thread; the
        // callback does nothing once the fragment has no activity.
        PlayerManager.getInstance().play(getTestData().getAudio(), 200, new AudioPlayer.PlayerCallback() {
            @Override
            public void onPlaybackEvent(int state) {
                if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartAnimation();
                    }
                });
            }
        });
        // Starts the animation right after playback is requested, so it runs until the next
        // playback event rewinds it.
        startAnimation();
    }

    public void startAnimation() {
        if (animDrawable == null) return;
        if (animDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) animDrawable).start();
        }
    }

    /**
     * start on a stopped AnimationDrawable resets it to frame 0, so stop, start, stop leaves it
     * paused on the first frame.
     */
    public void restartAnimation() {
        if (animDrawable == null) return;
        if (animDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) animDrawable).stop();
            ((AnimationDrawable) animDrawable).start();
            ((AnimationDrawable) animDrawable).stop();
        }
    }

    Drawable animDrawable;

    @Override
    public boolean isCorrect(int id){
        // Compares an option id, not a list index, with the answer id.
        return id == getTestData().getAnswer();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold its Option.
        BaseTestBean.Option o = (BaseTestBean.Option) v.getTag();
        // Only the first click counts; answered stays true for the life of the fragment.
        if (answered) return;
        answered = true;
        ImageView result = (ImageView) v.findViewById(R.id.iv_result);
        result.setVisibility(View.VISIBLE);
        // The host activity must implement AnswerListener; it receives 0 for right or -1 for wrong
        // before the icon is set.
        if (isCorrect(o.getId())) {
            ((AnswerListener) getActivity()).onAnswered(0);
            result.setBackgroundResource(R.drawable.icon_right);
        } else {
            ((AnswerListener) getActivity()).onAnswered(-1);
            result.setBackgroundResource(R.drawable.wrong);
            // A wrong pick also marks the correct card, so both icons show.
            showCorrectAnswer();
        }
    }

    @Override
    public void showCorrectAnswer() {
        // findViewByPosition returns null for a card that is not currently laid out, and then
        // nothing is marked.
        View v =recyclerView.getLayoutManager().findViewByPosition(answerIndex);
        if (v == null) return;

        ImageView iv = (ImageView)v.findViewById(R.id.iv_result);
        iv.setBackgroundResource(R.drawable.icon_right);
        iv.setVisibility(View.VISIBLE);

    }
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only logs scroll deltas, under the WordTestFragment tag.
            Log.v("WordTestFragment", "dx:" + dx + " dy：" + dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };
    @Override
    public void onFocusChange(View v, boolean hasFocus){
        FrameLayout fl_item = (FrameLayout)v.findViewById(R.id.fl_item);
        if(fl_item==null)return;
        // After answering, focus only clears the highlight background and no longer zooms.
        if(!answered){
            if(hasFocus){
                AnimationHelper.INSANCE.zoomView(v, 1.08f, 1.08f);
                fl_item.setBackgroundResource(R.drawable.test_focus);
            }else{
                AnimationHelper.INSANCE.zoomView(v, 1f, 1f);
                fl_item.setBackgroundResource(0);
            }
            }else{
            fl_item.setBackgroundResource(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
