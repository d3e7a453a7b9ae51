/*
 * Shows a card made only of its background. template5_layout is inflated, tagged with the card and
 * bound, and the only card data read is the background image or colour. Clicks pass the tagged
 * card to the activity, which must implement CardClickListener, and focus shows or hides the
 * img_focus overlay.
 */
package tv.fun.flashcards.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.memory.TVImageloader;

public class Template5 extends BaseCardFragment {

    public Template5() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.v("BaseCardFragment", "Template5");
        View v = inflater.inflate(R.layout.template5_layout, null);
        // The tag must be in place before any click, since the click handler reads the card from
        // it.
        v.setTag(getCard());
        bindViews(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CardClickListener)getActivity()).onCardClick((CardBean2) view.getTag());
            }
        });
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ImageView imgFocus = (ImageView) view.findViewById(R.id.img_focus);
                if (b) {
                    imgFocus.setVisibility(View.VISIBLE);
                } else {
                    imgFocus.setVisibility(View.INVISIBLE);
                }
            }
        });
        return v;
    }


    private void bindViews(View view) {
        CardBean2 card = getCard();
        initRing(view);
        // The background image, when present, takes priority and the colour is used only if there
        // is no image. With neither, the layout's background is left as is.
        if (card.getBgImage() != null) {
            View cardContentLayout = view.findViewById(R.id.round_card);
            TVImageloader.getInstance().loadGlideImage(cardContentLayout, card.getBgImage());
        } else if (card.getBgColor() != null) {
            view.findViewById(R.id.round_card).setBackgroundColor(Color.parseColor(card.getBgColor()));
        }
    }

}
