/*
 * Renders template4_layout with a keyword-coloured title, up to three description lines, a
 * background, and a row built from the card's content string. onCreateView binds the fixed views
 * first. It then splits the content on underscores into text items separated by dot images inside
 * rlImage, and finally attaches the same click and focus handlers as the other templates. Keyword
 * colouring in that row uses case-insensitive whole-string matches, while the title goes through
 * getSpannable.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.memory.TVImageloader;

public class Template4 extends BaseCardFragment {

    public Template4() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.v("BaseCardFragment", "Template4");
        View v = inflater.inflate(R.layout.template4_layout, null);
        v.setTag(getCard());
        bindViews(v);
        LinearLayout rlImage = (LinearLayout) v.findViewById(R.id.rlImage);
        addContentViews(rlImage, getCard());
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

    private void addContentViews(LinearLayout llContent, CardBean2 card) {

        if (card.getContent() == null) return;
        // String.split drops trailing empty pieces, so "cat_dog_" gives two items, while
        // "cat__dog" gives three with an empty middle item. A string with no underscore yields a
        // single item and no dots.
        String[] tmps = card.getContent().split("_");
        for (int i = 0; i < tmps.length; ++i) {

            TextView tvTmp = (TextView) getActivity().getLayoutInflater().inflate(R.layout.conent_item, null);
            tvTmp.setText(tmps[i]);
            llContent.addView(tvTmp);
            if (containsKeyword(tmps[i], card.getKeywords()))
                tvTmp.setTextColor(getResources().getColor(R.color.template_keyword_color));
            // A dot follows every item except the last, so three pieces add five children in the
            // order item, dot, item, dot, item.
            if (i != tmps.length - 1) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.dot);
                // These padding values are raw pixels, not density-scaled dimensions.
                dot.setPadding(12, 0, 12, 0);
                llContent.addView(dot);
            }
        }
    }

    /**
     * Matching is whole-string equality ignoring case: "Cat" matches the keyword "cat", but "cats"
     * does not. A null keyword list means no match.
     */
    private boolean containsKeyword(String key, List<String> keywords) {
        if (keywords == null) return false;
        for (int i = 0; i < keywords.size(); ++i) {
            if (key.equalsIgnoreCase(keywords.get(i)))
                return true;
        }
        return false;
    }

    private void bindViews(View view) {
        CardBean2 card = getCard();
        initRing(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(card.getSpannable(getResources().getColor(R.color.template_keyword_color), card.getTitle(), card.getKeywords()));

        // getDescriptions is not checked for null here, so a card bound by this template needs a
        // non-null list, even an empty one.
        if (card.getDescriptions().size() > 0)
            ((TextView) view.findViewById(R.id.desc1)).setText(card.getDescriptions().get(0));
        if (card.getDescriptions().size() > 1)
            ((TextView) view.findViewById(R.id.desc2)).setText(card.getDescriptions().get(1));
        if (card.getDescriptions().size() > 2)
            ((TextView) view.findViewById(R.id.desc3)).setText(card.getDescriptions().get(2));

        if (card.getBgImage() != null) {
            View cardContentLayout = view.findViewById(R.id.round_card);
            TVImageloader.getInstance().loadGlideImage(cardContentLayout, card.getBgImage());
        } else if (card.getBgColor() != null) {
            view.findViewById(R.id.round_card).setBackgroundColor(Color.parseColor(card.getBgColor()));
        }
    }

}
