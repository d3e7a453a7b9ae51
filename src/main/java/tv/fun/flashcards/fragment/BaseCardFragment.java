/*
 * Base for card pages: a card is handed in through setCard, and initRing puts an animated ring
 * image on the layout's ring view. The image is loaded from the broadcast_apng.png asset and
 * hidden when the card has no audio. The drawable is kept in a field so that startAnimation and
 * restartAnimation can drive it later; both do nothing unless it is an AnimationDrawable.
 * Subclasses call initRing on their inflated view after setCard.
 */
package tv.fun.flashcards.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import net.ellerton.japng.error.PngException;

import tv.fun.flashcards.R;
import tv.fun.flashcards.a.PngDecoder;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.ui.FunApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BaseCardFragment extends Fragment {

    public final String tag = "BaseCardFragment";
    private CardBean2 card;

    public void setCard(CardBean2 card) {
        this.card = card;
    }

    public CardBean2 getCard() {
        return card;
    }

    /**
     * Layouts without a ring view skip all of this; getCard must already be set, because
     * hideIfNoAudio reads its audio list.
     */
    protected void initRing(View rootView) {
        ImageView ring = (ImageView) rootView.findViewById(R.id.ring);
        if (ring != null) {
            loadApng(ring);
            hideIfNoAudio(ring);
        }
    }

    Drawable apngDrawable;

    private void loadApng(ImageView ring) {
        try {
            apngDrawable = PngDecoder.decodeDrawable(getContext(), FunApplication.getApplicationInstance().getAssets().open("broadcast_apng.png"));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (PngException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }
        if (apngDrawable != null) {
            ring.setImageDrawable(apngDrawable);
        } else {
            return;
        }
        // Leaves the animation paused on its first frame until startAnimation is called.
        restartAnimation();
    }

    public void startAnimation() {
        if (apngDrawable == null) return;
        if (apngDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) apngDrawable).start();
        }
    }

    /**
     * AnimationDrawable.start on a stopped drawable jumps to frame 0, so stop, start, stop rewinds
     * it and leaves it paused there.
     */
    public void restartAnimation() {
        if (apngDrawable == null) return;
        if (apngDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) apngDrawable).stop();
            ((AnimationDrawable) apngDrawable).start();
            ((AnimationDrawable) apngDrawable).stop();
        }
    }

    private void hideIfNoAudio(ImageView ring) {

        CardBean2 card = getCard();
        if (card.getAudios() == null || card.getAudios().size() == 0) {
            // INVISIBLE rather than GONE keeps the ring's space in the layout.
            ring.setVisibility(View.INVISIBLE);
        }
    }

    public interface CardClickListener {
        public void onCardClick(CardBean2 card);
    }

    /**
     * Measures the whole string with the given paint; the bounds are relative to the text
     * baseline, so top is usually negative.
     */
    public Rect getTextBounds(String content, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(content, 0, content.length(), bounds);
        return bounds;
    }
}
