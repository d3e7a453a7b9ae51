// Stand-in for the TPSVG library's SVGView (published as source only, not served by a registry):
// a plain ImageView with no SVG rendering, so the settings row that holds one can be built and
// given an image through BitmapUtil.loadImage.
package com.trevorpage.tpsvg;

import android.content.Context;
import android.widget.ImageView;

public class SVGView extends ImageView {

    public SVGView(Context context) {
        super(context);
    }
}
