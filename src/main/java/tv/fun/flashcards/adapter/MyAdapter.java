/*
 * Pages a list of items as views inflated from page_layout, each showing an image and a name. Each
 * page is tagged with its name plus position and is reused while a view with that tag is still in
 * the container. notifyDataSetChanged arms a countdown so that the next getCount calls of
 * getItemPosition report POSITION_NONE. This makes the pager destroy and rebuild every existing
 * page instead of keeping stale ones.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.ItemBean;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.memory.TVImageloader;

public class MyAdapter extends PagerAdapter {

    List<ItemBean> items;

    int remainingRefreshes;

    /**
     * Starts at 0, so only the first page built is zoomed; after that it is set to -1 and stays
     * there.
     */
    private int pendingFocus;

    Context context;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ItemBean item = items.get(position);

        // For example, an item named "A" at position 2 gets the tag "A2".
        View itemView = container.findViewWithTag(item.name + position);

        if (itemView == null) {

            itemView = View.inflate(context, R.layout.page_layout, null);
            itemView.setTag(item.name + position);

            container.addView(itemView);
        }

        ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
        TVImageloader.getInstance().loadGlideImage(imageView,item.image);

        TextView textView = (TextView)itemView.findViewById(R.id.name);
        textView.setText(item.name);

        if (-1 != pendingFocus) {
            pendingFocus = -1;
            AnimationHelper.INSANCE.zoomViewByFlag(itemView, true);
            itemView.findViewById(R.id.item_root);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View)object;
        container.removeView(itemView);
    }

    @Override
    public void notifyDataSetChanged() {

        // With 3 items, the next 3 getItemPosition calls return POSITION_NONE, and later calls
        // fall back to the default.
        remainingRefreshes = getCount();

        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        if (remainingRefreshes>0) {
            remainingRefreshes--;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }
}
