/*
 * Shrinks and fades each ViewPager page in proportion to its distance from the centred slot, with
 * the centred page at full size and opacity.
 */
package tv.fun.flashcards.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CardTransformer implements ViewPager.PageTransformer{
    String tag = "CardTransformer";
    private float scaleFactor = 0.8f;
    private float alphaFactor = 0.8f;


    int state = 1;

    @Override
    public void transformPage(View view, float position) {
        if ( position != 0 ) {
            if (scaleFactor != 0) {
                // Both effects floor at 0.4; with factor 0.8, position 0.5 gives 1 - 0.4 = 0.6,
                // and position 1 gives 0.2, which is raised to 0.4.
                float scaleFactorPrev = clamp(1 - Math.abs(scaleFactor * (position)), 0.4f, 1.0f);
                view.setScaleX(scaleFactorPrev);
                view.setScaleY(scaleFactorPrev);
            }

            if (alphaFactor != 0) {
                float alhpaFactorPrev = clamp(1 - Math.abs(alphaFactor * (position)), 0.4f, 1.0f);
                view.setAlpha(alhpaFactorPrev);
            }
        } else {
            view.setAlpha(1.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    public void setState(int state){
        this.state = state;
    }

    public float clamp(float value ,float min ,float max){
        return Math.min(max,Math.max(min,value));
    }
}
