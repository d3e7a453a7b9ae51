/*
 * Pages through product images in a ViewPager, one page per URL in the array; a null array gives
 * zero pages. Each page is keyed by a tag built from its URL and position, and its image goes
 * through the shared loader. destroyItem clears the Glide request on the image before removing the
 * page.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tv.fun.flashcards.R;
import tv.fun.flashcards.memory.TVImageloader;

public class ProductViewerAdapter extends PagerAdapter {
    Context context;
    private String[] imageUrls;

    public ProductViewerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls[position];
        String tag = url+position;
        // Reuses a page already in the container with the same tag, e.g. URL "a.png" at position 3
        // gives "a.png3", and only inflates and adds a page when none exists; the image is loaded
        // in both cases.
        View v = container.findViewWithTag(tag);
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.product_layout, container, false);
            container.addView(v);
            v.setTag(tag);
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.img_product);
        TVImageloader.getInstance().loadGlideImage(imageView, url);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        View imageView = v.findViewById(R.id.img_product);
        Glide.with(imageView.getContext()).clear(imageView);
        container.removeView(v);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "test title" + position;
    }
}
