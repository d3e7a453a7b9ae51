/*
 * Runs focus zoom animations using two shared animator sets, one for zooming in and one for
 * zooming out, each inflated once and reused. Before each reuse the set is ended and then
 * retargeted, so zooming another view stops the same direction on the previous view. The shared
 * listener clears the target when a set ends or is cancelled. playAnimation instead keeps a
 * freshly inflated set per view in a view tag.
 */
package tv.fun.flashcards.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.support.annotation.Nullable;
import android.view.View;

import tv.fun.flashcards.R;
import tv.fun.flashcards.ui.FunApplication;

public enum  AnimationHelper {

    INSANCE;

    /**
     * The zoom methods don't read these; their scale comes from the animator resources.
     */
    public final static float scalex = 1.08f;
    public final static float scaley = 1.08f;
    static AnimatorSet roomIn;
    static AnimatorSet roomOut;

    /**
     * The factors only choose the direction: any factor above 1.0 plays zoom-in, otherwise
     * zoom-out. For example, (1.08, 1.0) zooms in and (1.0, 1.0) zooms out.
     */
    public void zoomView(@Nullable View focView, float scaleXD, float scaleYD) {
        boolean zoomIn = false;
        if(focView == null) return;

        if(scaleXD > 1.0 || scaleYD > 1.0) {
            zoomIn =  true;
        }
        AnimatorSet anim;
        if (zoomIn) {
            roomIn = loadAnimator(roomIn, R.animator.tv_fun_zoom_in_normal);
            // Removing before adding keeps exactly one copy of the listener on the reused set.
            roomIn.removeListener(sListener);
            roomIn.addListener(sListener);
            anim = roomIn;
        } else {
            roomOut = loadAnimator(roomOut, R.animator.tv_fun_zoom_out_normal);
            roomOut.removeListener(sListener);
            roomOut.addListener(sListener);
            anim = roomOut;
        }
        anim.setTarget(focView);
        anim.start();
    }

    public void zoomViewByFlag(@Nullable View focView, boolean scaleIn) {
        if(focView == null) return;

        AnimatorSet anim;
        if (scaleIn) {
            roomIn = loadAnimator(roomIn, R.animator.tv_fun_zoom_in_normal);
            roomIn.removeListener(sListener);
            roomIn.addListener(sListener);
            anim = roomIn;
        } else {
            roomOut = loadAnimator(roomOut, R.animator.tv_fun_zoom_out_normal);
            roomOut.removeListener(sListener);
            roomOut.addListener(sListener);
            anim = roomOut;
        }
        anim.setTarget(focView);
        anim.start();
    }

    /**
     * Inflates the resource when anim is null. Otherwise it ends the existing set so it can be
     * restarted and returns it, ignoring id.
     */
    public AnimatorSet loadAnimator(AnimatorSet anim, int id) {
        if (anim == null) {
            anim = (AnimatorSet) AnimatorInflater.loadAnimator(FunApplication.getApplicationInstance(), id);
        } else {
            anim.end();
        }
        return anim;
    }

    private static Animator.AnimatorListener sListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the target drops the set's reference to the view once it stops.
            animation.setTarget(null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.setTarget(null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void playAnimation(View focusView, int animtorId) {
        AnimatorSet animatorSet = null;
        // Any set already stored on this view is ended and replaced by a newly inflated one, so
        // each call allocates a new set.
        Object tag = focusView.getTag(R.integer.animation_tag);
        if (tag != null) {
            animatorSet = (AnimatorSet) tag;
            animatorSet.end();
        }
        animatorSet = loadAnimator(null, animtorId);
        focusView.setTag(R.integer.animation_tag, animatorSet);
        animatorSet.setTarget(focusView);
        animatorSet.start();
    }

}
