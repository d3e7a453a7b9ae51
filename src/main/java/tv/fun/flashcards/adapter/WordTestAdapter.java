/*
 * Lists word cards for a test in a RecyclerView, each showing one word. It reads the cards field,
 * which starts empty. The host's click and focus listeners are attached to every card when it is
 * created. Each bound card carries its WordInnerCard as a tag, so the listeners know which word
 * was chosen.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.WordInnerCard;

public class WordTestAdapter extends RecyclerView.Adapter {
    List<WordInnerCard> cards = new ArrayList<>();
    Context context;
    View.OnClickListener clickListener;
    View.OnFocusChangeListener focusListener;

    public WordTestAdapter(Context context, View.OnClickListener clickListener,
                           View.OnFocusChangeListener focusListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }

    public class InnerCardHolder extends RecyclerView.ViewHolder {
        TextView name;

        public InnerCardHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public InnerCardHolder createCardHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.word_test_item, null);
        // Set to focusable in code, so the card can take focus and fire the focus listener
        // whatever the layout declares.
        view.setFocusable(true);
        view.setOnClickListener(clickListener);
        view.setOnFocusChangeListener(focusListener);
        return new InnerCardHolder(view);
    }

    public void bindCard(InnerCardHolder holder, int pos) {
        WordInnerCard card = cards.get(pos);
        // The tag is replaced on every bind, so a recycled view always reports the word it
        // currently shows.
        holder.itemView.setTag(card);
        holder.name.setText(card.getWord());
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((InnerCardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }
}
