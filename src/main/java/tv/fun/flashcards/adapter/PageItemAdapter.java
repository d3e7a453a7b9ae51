/*
 * Supplies item views for a horizontal TV list widget from a list of ItemBean records. setItems
 * stores clones of the given beans. getView inflates a fresh page layout for each call, passes the
 * bean's image to the shared image loader and shows its name as text. Icons and titles are not
 * provided; both lookups return null.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.ItemBean;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.widgets.TvHListViewAdapter;

public class PageItemAdapter extends TvHListViewAdapter {
    Context context;
    List<ItemBean> items = new ArrayList<ItemBean>();

    public PageItemAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Builds a new list from each bean's clone() result rather than keeping the caller's list, so
     * adding or removing entries in that list afterwards does not change this adapter.
     */
    public void setItems(List<ItemBean> items) {
        this.items = new ArrayList<ItemBean>();
        for (ItemBean i : items) {
            this.items.add(i.clone());
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int pos) {
        ItemBean bean = items.get(pos);
        View view = View.inflate(context, R.layout.page_layout, null);
        // The tag joins name and position, e.g. name "cat" at position 2 gives "cat2", so two
        // items with the same name still get distinct tags.
        view.setTag(bean.name + pos);

        ImageView tvImagview = (ImageView) view.findViewById(R.id.imageView);
        Resources resources = context.getResources();
        TVImageloader.getInstance().loadGlideImage(tvImagview, bean.image,
                resources.getDimensionPixelSize(R.dimen.dimen_24),
                resources.getDimensionPixelSize(R.dimen.dimen_390),
                resources.getDimensionPixelSize(R.dimen.dimen_528));

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(bean.name);

        return view;
    }

    /**
     * Any position at or past the end returns null instead of throwing.
     */
    public ItemBean getItem(int position) {
        return items.size() <= position ? null : items.get(position);
    }

    @Override
    public String getIcon(int pos) {
        return null;
    }

    @Override
    public String getTitle(int pos) {
        return null;
    }
}
