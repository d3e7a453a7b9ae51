/*
 * Card page for the first layout template. It binds the card given through setCard to an image, a
 * keyword-highlighted title, up to three description lines and an optional background color, and
 * adds the inherited audio ring. The root view itself is the clickable, focusable card: its tag
 * holds the card, a click passes that card to the host activity, and focus toggles a highlight
 * image.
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Template1 extends BaseCardFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Log.v("BaseCardFragment", "Template1");
        View v = inflater.inflate(R.layout.template1_layout, null);
        // Tagging the root lets the click listener read the card from the view instead of from the
        // fragment.
        v.setTag(getCard());
        bindCard(v);
        // The host activity must implement CardClickListener.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((CardClickListener) getActivity()).onCardClick((CardBean2) v.getTag());
            }
        });
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ImageView focus = (ImageView) v.findViewById(R.id.img_focus);
                if (hasFocus) {
                    focus.setVisibility(View.VISIBLE);
                } else {
                    focus.setVisibility(View.INVISIBLE);
                }

            }
        });
        return v;
    }

    private void bindCard(View v) {
        CardBean2 cb = getCard();
        initRing(v);

        ImageView iv1 = (ImageView) v.findViewById(R.id.image1);
        TVImageloader.getInstance().loadGlideImage(iv1, cb.getImage1());

        TextView title = (TextView) v.findViewById(R.id.title);
        // Keywords in the title are drawn in template_keyword_color.
        title.setText(cb.getSpannable(getResources().getColor(R.color.template_keyword_color), cb.getTitle(), cb.getKeywords()));
        // A null list leaves all three description views as inflated; with two entries only desc1
        // and desc2 are filled, and entries past the third are ignored.
        if (cb.getDescriptions() != null) {
            if (cb.getDescriptions().size() > 0) {
                TextView desc1 = (TextView) v.findViewById(R.id.desc1);
                desc1.setText(cb.getDescriptions().get(0));
            }
            if (cb.getDescriptions().size() > 1) {
                TextView desc2 = (TextView) v.findViewById(R.id.desc2);
                desc2.setText(cb.getDescriptions().get(1));
            }
            if (cb.getDescriptions().size() > 2) {
                TextView desc3 = (TextView) v.findViewById(R.id.desc3);
                desc3.setText(cb.getDescriptions().get(2));
            }
        }
        if (cb.getBgColor() != null) {
            View bg = v.findViewById(R.id.round_card);
            try {
                // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything
                // else; the throw is caught, so the card keeps its layout background.
                int color = Color.parseColor(cb.getBgColor());
                bg.setBackgroundColor(color);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }
}
