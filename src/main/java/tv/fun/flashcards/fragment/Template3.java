/*
 * Fills template3_layout with one image, a title whose keywords are coloured, one description line
 * and a background. It follows the same order as the other card templates: inflate, tag the root
 * with the card, bind, then attach listeners. The click handler passes the tagged card to the
 * activity, which must implement CardClickListener, and focus only toggles the img_focus overlay.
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
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.memory.TVImageloader;

public class Template3 extends BaseCardFragment {

    public Template3() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.v("BaseCardFragment", "Template3");
        View v = inflater.inflate(R.layout.template3_layout, null);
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
        ImageView imgLeft = (ImageView) view.findViewById(R.id.image1);
        TVImageloader.getInstance().loadGlideImage(imgLeft, card.getImage1());
        TextView title = (TextView) view.findViewById(R.id.title);
        // The keyword colour comes from the fragment's resources on every bind, so binding needs
        // the fragment attached to a context.
        title.setText(card.getSpannable(getResources().getColor(R.color.template_keyword_color), card.getTitle(), card.getKeywords()));

        // Only the first description is shown. An empty or null list leaves desc1 unchanged.
        if (card.getDescriptions() != null && card.getDescriptions().size() > 0) {
            ((TextView) view.findViewById(R.id.desc1)).setText(card.getDescriptions().get(0));
        }
        // A background image wins over a colour: when getBgImage is non-null the colour is never
        // applied. When both are null, the layout's own background stays.
        if (card.getBgImage() != null) {
            View cardContentLayout = view.findViewById(R.id.round_card);
            TVImageloader.getInstance().loadGlideImage(cardContentLayout, card.getBgImage());
        } else if (card.getBgColor() != null) {
            view.findViewById(R.id.round_card).setBackgroundColor(Color.parseColor(card.getBgColor()));
        }
    }

}
