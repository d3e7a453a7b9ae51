/*
 * Builds a card view from the card returned by getCard, with two images, up to three description
 * lines and a background colour, inside template2_layout. onCreateView inflates the layout, stores
 * the card as the root view's tag, and fills the views through bindViews. It then adds a click
 * handler that hands the tagged card to the hosting activity and a focus handler that shows or
 * hides the img_focus overlay. The activity must implement CardClickListener, because the click
 * handler casts it without a check.
 */
package tv.fun.flashcards.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.memory.TVImageloader;

public class Template2 extends BaseCardFragment {

    public Template2() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.v("BaseCardFragment", "Template2");
        View v = inflater.inflate(R.layout.template2_layout, null);
        // The click handler reads the card back from this tag, so the tag has to sit on the same
        // root view that receives the click.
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
                    // INVISIBLE rather than GONE keeps the overlay's space in the layout, so a
                    // change of focus does not shift the other views.
                    imgFocus.setVisibility(View.INVISIBLE);
                }
            }
        });
        return v;
    }

    private void bindViews(View view) {
        CardBean2 card = getCard();
        initRing(view);
        ImageView imgRight = (ImageView) view.findViewById(R.id.image1);
        TVImageloader.getInstance().loadGlideImage(imgRight, card.getImage1());
        ImageView imgLeft = (ImageView) view.findViewById(R.id.image2);
        TVImageloader.getInstance().loadGlideImage(imgLeft, card.getImage2());

        // A null list leaves all three description views as the layout defines them. Entries past
        // the third are ignored, so a list of five fills only desc1 to desc3.
        if (card.getDescriptions() != null) {
            if(card.getDescriptions().size() > 0)
                ((TextView)view.findViewById(R.id.desc1)).setText(card.getDescriptions().get(0));
            if(card.getDescriptions().size() > 1)
                ((TextView)view.findViewById(R.id.desc2)).setText(card.getDescriptions().get(1));
            if(card.getDescriptions().size() > 2)
                ((TextView)view.findViewById(R.id.desc3)).setText(card.getDescriptions().get(2));
        }
        View cardContentLayout = view.findViewById(R.id.round_card);
        // An empty or null colour string falls back to the fixed colour 0xfffff6ec, so this
        // template sets a background colour in both branches.
        if(!TextUtils.isEmpty(card.getBgColor())) {
            cardContentLayout.setBackgroundColor(Color.parseColor(card.getBgColor()));
        } else {
            cardContentLayout.setBackgroundColor(0xfffff6ec);
        }
    }
}
