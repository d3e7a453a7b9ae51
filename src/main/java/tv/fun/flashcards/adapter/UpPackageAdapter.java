/*
 * Lists packages with prices and a lock flag in a RecyclerView, showing a cover, name, prompt,
 * description, price and struck-through original price. replacePackages stores a clone of the
 * list. bindPhoto fills each card and asks for focus on the card at selectedPosition. Clicking a
 * card whose lock is "0" only shows a toast. Any other click notifies the PackageSelectListener,
 * if one is set, and records that card's index as the new selected position.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.UpPackageList;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.widgets.FunToast;

public class UpPackageAdapter extends RecyclerView.Adapter {
    UpPackageList packages = new UpPackageList();
    Context context;
    /**
     * Index of the card that requests focus when bound; it starts at the first card.
     */
    int selectedPosition = 0;
    PackageSelectListener listener = null;

    public UpPackageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores pakages.clone() rather than the argument and always returns true; a null argument
     * throws here.
     */
    public boolean replacePackages(UpPackageList pakages) {
        this.packages = pakages.clone();
        return true;
    }

    public void setListener(PackageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the position of the first entry whose equals matches bean, e.g. bean C in [A, B, C]
     * gives 2. A missing bean and a null package list both give 0, the same result as a match on
     * the first card.
     */
    public int indexOf(UpPackageList.UpPackageItemBean bean) {
        int index = 0;
        if (packages == null) {
            return 0;
        }
        for (UpPackageList.UpPackageItemBean bean1 : packages.getList()) {
            if (bean1.equals(bean)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public PhotoHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.up_package_item, null);
        PhotoHolder holder = new PhotoHolder(view, viewType);
        return holder;
    }

    public void bindPhoto(PhotoHolder holder, int position) {
        UpPackageList.UpPackageItemBean bean = packages.getList().get(position);
        holder.root.setTag(bean);

        TVImageloader.getInstance().loadGlideImage(holder.cover, bean.getImage());
        holder.name.setText(bean.getName());
        holder.prompt.setText(bean.getPrompt());
        holder.description.setText(bean.getDescription());
        // Lock "1", ignoring case, shows the buy string formatted with the price; any other value
        // shows the bought string.
        if (bean.getLock().equalsIgnoreCase("1")) {
            String s = context.getString(R.string.str_buy);
            holder.price.setText(String.format(s, bean.getPrice()));
        } else {
            holder.price.setText(R.string.str_bought);
        }
        // Puts the fullwidth currency sign U+FFE5 before the original price.
        holder.originalPrice.setText("\uffe5" + bean.getOriginalPrice());
        // Binding runs whenever a card scrolls into view, so the selected card asks for focus
        // again each time it is rebound.
        if (selectedPosition == position) {
            holder.root.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return packages == null ? 0 : packages.getList().size();
    }


    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnFocusChangeListener {
        View root;
        ImageView cover;
        TextView name;
        TextView prompt;
        TextView description;
        View priceContainer;
        TextView price;
        TextView originalPrice;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView);
            root = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
            cover = (ImageView) itemView.findViewById(R.id.img_card);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            prompt = (TextView) itemView.findViewById(R.id.tv_promp);
            description = (TextView) itemView.findViewById(R.id.tv_description);
            priceContainer = itemView.findViewById(R.id.tv_price_parent);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            originalPrice = (TextView) itemView.findViewById(R.id.tv_ori_price);
            // The strike-through is set once per holder and stays on the view when it is recycled.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void onClick(View view) {
            UpPackageList.UpPackageItemBean bean = (UpPackageList.UpPackageItemBean) root.getTag();
            // Lock "0" stops here, so neither the listener nor selectedPosition is touched.
            if (bean.getLock().equalsIgnoreCase("0")) {
                FunToast.makeText(FunApplication.getAppContext(), R.string.str_bought2, Toast.LENGTH_LONG).show();
                return;
            }

            if (UpPackageAdapter.this.listener != null) {
                listener.onPackageSelected(bean);
                // Runs only when a listener is set, and after that listener returns; focus moves
                // to the new card only when it is next bound.
                selectedPosition = indexOf(bean);
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View inner = root.findViewById(R.id.inner_item);
            UpPackageList.UpPackageItemBean bean = (UpPackageList.UpPackageItemBean) inner.getTag();
            // The selected state follows focus so that selectors on the inner item and the price
            // text can react. The price background and colour are swapped here in code: 0xFF874600
            // is opaque, and 0x3CFFEFC4 has alpha 0x3C, about 24% opacity.
            inner.setSelected(hasFocus);
            price.setSelected(hasFocus);
            if (hasFocus) {
                priceContainer.setBackgroundResource(R.drawable.price_focus);
                price.setTextColor(0xFF874600);
            } else {
                priceContainer.setBackgroundResource(R.drawable.price_focus_n);
                price.setTextColor(0x3CFFEFC4);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    public interface PackageSelectListener {
        void onPackageSelected(UpPackageList.UpPackageItemBean bean);
    }
}
