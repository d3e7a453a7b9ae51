package tv.fun.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the loading indicators: a plain view that shows its background.
 */
public class LoadingBase extends View {

    public LoadingBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
