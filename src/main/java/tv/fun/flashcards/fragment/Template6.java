/*
 * Fills template6_layout with an image, a title sized to fit a fixed width, up to three
 * description lines and an optional background colour. bindViews runs fitTitleText before setting
 * the spannable title, so the smaller text size is already in place when the title is set. The
 * width is measured on the plain title string from the card. Click and focus handling match the
 * other templates, including the requirement that the activity implement CardClickListener.
 */
package tv.fun.flashcards.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.ui.FunApplication;

public class Template6 extends BaseCardFragment {

    public Template6() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.v("BaseCardFragment", "Template6");
        View v = inflater.inflate(R.layout.template6_layout, null);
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
        TextView tvTitle = ((TextView) view.findViewById(R.id.title));
        fitTitleText(tvTitle, card);
        tvTitle.setText(card.getSpannable(getResources().getColor(R.color.template_keyword_color), card.getTitle(), card.getKeywords()));

        if (card.getDescriptions() != null) {
            if (card.getDescriptions().size() > 0)
                ((TextView) view.findViewById(R.id.desc1)).setText(card.getDescriptions().get(0));
            if (card.getDescriptions().size() > 1)
                ((TextView) view.findViewById(R.id.desc2)).setText(card.getDescriptions().get(1));
            if (card.getDescriptions().size() > 2)
                ((TextView) view.findViewById(R.id.desc3)).setText(card.getDescriptions().get(2));
        }

        // Only a colour is applied here, never a background image. A string that Color.parseColor
        // rejects is caught and printed, which leaves the layout's background in place.
        if (card.getBgColor() != null) {
            View cardContentLayout = view.findViewById(R.id.round_card);
            try {
                cardContentLayout.setBackgroundColor(Color.parseColor(card.getBgColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Shrinks the title text size step by step until it fits the available width.
    private void fitTitleText(TextView titleTextView, CardBean2 card) {
        // The dimensions are resolved to pixels for the current display, which matches the pixel
        // units that Paint and the COMPLEX_UNIT_PX call below work in.
        Resources resources = FunApplication.getApplicationInstance().getResources();
        int startSizePx = resources.getDimensionPixelSize(R.dimen.dimen_88px);
        int maxTextWidthPx = resources.getDimensionPixelSize(R.dimen.dimen_378px);
        int decreaseStep = resources.getDimensionPixelSize(R.dimen.dimen_2px);
        // The loop tests the current size against this floor of 2 before each shrink. It therefore
        // ends once the size reaches 2 or less, even if the text is still too wide.
        int minTextSize = 2;

        Paint textPaint = new Paint();
        textPaint.setTextSize(startSizePx);
        Rect rect = getTextBounds(card.getTitle(), textPaint);
        // Example: with a start of 88, a step of 2 and a maximum of 378, a title measuring 400 at
        // 88 and 376 at 82 shrinks three times and ends at 82. A title that already fits keeps 88.
        while (startSizePx > minTextSize && rect.width() > maxTextWidthPx) {
            startSizePx -= decreaseStep;
            textPaint.setTextSize(startSizePx);
            rect = getTextBounds(card.getTitle(), textPaint);
        }
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSizePx);
    }

}
