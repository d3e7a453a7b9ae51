/*
 * Paints or builds diagonal linear-gradient backgrounds whose two colours come from a per-type
 * table of colour resource ids, resolved through the application's resources. Both drawing methods
 * share the same lookup. A type with no entry in the table falls back to the same colour resource
 * at both ends, which gives a flat fill. Access goes through a lazily created holder-class
 * singleton.
 */
package tv.fun.flashcards.widgets;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.R;
import tv.fun.flashcards.ui.FunApplication;

public class BackgroundHelper {
    @SuppressLint("UseSparseArrays")
    public final static Map<Integer, Integer[]> sTypeBackgrounds = new HashMap<Integer, Integer[]>() {
        private static final long serialVersionUID = -7397258009968992439L;
    };

    private BackgroundHelper(){};

    /**
     * The nested holder class is loaded on the first call to getInstance, so the class loader
     * builds the instance then, exactly once.
     */
    private static class SingletonHolder{
        private static BackgroundHelper INSTANCE = new BackgroundHelper();
    }
    
    public static BackgroundHelper getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    public void drawBackground(Canvas canvas,int w,int h,int type) {
        Paint paint = new Paint();
        Integer[] integers = sTypeBackgrounds.get(type);
        if (integers==null) {
            integers = new Integer[]{R.color.textcolor_white_40, R.color.textcolor_white_40};
        }
        int from = FunApplication.getInstance().getResources().getColor(integers[0]);
        int to = FunApplication.getInstance().getResources().getColor(integers[1]);
        // The gradient runs from the top-left corner (0,0) to the bottom-right corner (w,h); CLAMP
        // repeats the end colours beyond that line.
        LinearGradient shader = new LinearGradient(0, 0, w, h, from, to, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, 0, w, h, paint);
    }
    
    /**
     * Builds the same gradient as drawBackground but returns the Paint so the caller can fill its
     * own shape; the shader stays fixed to this w and h.
     */
    public Paint createBgPaint(int type,int w,int h){
        Paint paint = new Paint();
        Integer[] integers = sTypeBackgrounds.get(type);
        if (integers==null) {
            integers = new Integer[]{R.color.textcolor_white_40, R.color.textcolor_white_40};
        }
        int from = FunApplication.getInstance().getResources().getColor(integers[0]);
        int to = FunApplication.getInstance().getResources().getColor(integers[1]);
        LinearGradient shader = new LinearGradient(0, 0, w, h, from, to, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        return paint;
    }
}
