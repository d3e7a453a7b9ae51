/*
 * Shows picture answer options for a test in a RecyclerView, each card with a tinted background,
 * an image and a name. The host supplies one click listener and one focus listener that every card
 * shares. Each card's view carries its Option as a tag so those listeners can tell which option
 * was picked. setOptions keeps the given list itself, and the RecyclerView callbacks forward to
 * createCardHolder and bindCard.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.memory.TVImageloader;

public class PictureTestAdapter extends RecyclerView.Adapter {
    private List<BaseTestBean.Option> options = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;
    private View.OnFocusChangeListener focusChangeListener;

    public PictureTestAdapter(Context context, View.OnClickListener clickListener,
                              View.OnFocusChangeListener focusChangeListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.focusChangeListener = focusChangeListener;
    }

    public void setOptions(List<BaseTestBean.Option> options) {
        this.options = options;
    }

    /**
     * Looks up the card's child views once per inflated layout, so binding does not search the
     * view tree each time.
     */
    class InnerCardHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        LinearLayout container;
        ImageView image;
        TextView name;

        InnerCardHolder(View v) {
            super(v);
            frame = (FrameLayout) v.findViewById(R.id.fl_item);
            container = (LinearLayout) v.findViewById(R.id.ll_container);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.tv_name);
        }
    }

    public InnerCardHolder createCardHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.picture_test_item, null);
        InnerCardHolder holder = new InnerCardHolder(view);
        // The focus listener is set once per holder, while the click listener is set again on
        // every bind.
        holder.itemView.setOnFocusChangeListener(focusChangeListener);
        return holder;
    }

    public void bindCard(InnerCardHolder holder, int pos) {
        BaseTestBean.Option option = options.get(pos);
        holder.itemView.setTag(option);

        try {
            // mutate() gives this card its own drawable state, so setting the colour does not tint
            // other cards that share the background resource. If the colour string cannot be
            // parsed, or the background is not a GradientDrawable, the exception is logged and the
            // card keeps its current background.
            GradientDrawable drawable = (GradientDrawable) holder.container.getBackground().mutate();
            drawable.setColor(Color.parseColor(option.getColor()));
        } catch (Exception e) {
            Log.i("PictureTestAdapter", "color =" + option.getColor());
        }

        TVImageloader.getInstance().loadGlideImage(holder.image, option.getImage());
        holder.name.setText(option.getName());
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return options.size();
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
