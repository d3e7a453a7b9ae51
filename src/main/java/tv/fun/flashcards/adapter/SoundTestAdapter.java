/*
 * Lists sound-test answer cards in a RecyclerView, each showing a label and a drawable from the
 * app's resources. Cards come from the cards field, which starts empty. The host's click and focus
 * listeners are attached to every card once, when it is created. Each bound card's view carries
 * its InnerCard as a tag, so those listeners can tell which card was chosen. The RecyclerView
 * callbacks forward to createCardHolder and bindCard.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.InnerCard;
import tv.fun.flashcards.util.ResourceUtils;

public class SoundTestAdapter extends RecyclerView.Adapter {
    List<InnerCard> cards = new ArrayList<>();
    Context context;
    View.OnClickListener clickListener;
    View.OnFocusChangeListener focusListener;

    public SoundTestAdapter(Context context, View.OnClickListener clickListener,
                            View.OnFocusChangeListener focusListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }

    public class InnerCardHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        public InnerCardHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public InnerCardHolder createCardHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.sound_test_item, null);
        // Listeners do not depend on position, so they are attached once here and kept when the
        // view is recycled.
        view.setOnClickListener(clickListener);
        view.setOnFocusChangeListener(focusListener);
        return new InnerCardHolder(view);
    }

    public void bindCard(InnerCardHolder holder, int pos) {
        InnerCard card = cards.get(pos);
        // The tag is replaced on every bind, so a recycled view always reports the card it
        // currently shows.
        holder.itemView.setTag(card);
        holder.name.setText(card.lable);
        // picUrl is resolved to a drawable resource id through ResourceUtils rather than passed to
        // an image loader.
        holder.image.setImageResource(ResourceUtils.getDrawableId(card.picUrl));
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
