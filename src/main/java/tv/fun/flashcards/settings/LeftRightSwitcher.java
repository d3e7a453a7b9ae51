/*
 * A horizontal settings row that shows the current value of an OptionRing in a TextSwitcher
 * between left and right icon views. A left or right D-pad press first asks the SwitchListener
 * about the candidate index, taken from the ring's previousIndex or nextIndex without moving it.
 * Only when the listener agrees, or none is set, does the ring move and the new text slide in with
 * a matching animation pair. A navigation sound plays on every such press, whether or not the
 * switch was accepted.
 */
package tv.fun.flashcards.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.IconFontLoader;
import tv.fun.flashcards.ui.FunApplication;

public class LeftRightSwitcher extends LinearLayout implements ViewSwitcher.ViewFactory {

    /**
     * Called before anything changes, with the index the ring would move to; returning false keeps
     * both the ring and the displayed text as they are.
     */
    public interface SwitchListener {
        boolean onSwitch(View view, int newIndex);
    }

    private TextSwitcher valueSwitcher;

    /**
     * Its index is moved by the key handling below, so the displayed text matches getCurrent only
     * while no other code moves the same ring.
     */
    private OptionRing values;
    private SwitchListener listener;
    private TextView leftIcon, rightIcon;

    /**
     * Loaded once in the constructor: left presses pair slide_left_in with slide_right_out, right
     * presses pair slide_right_in with slide_left_out.
     */
    private final Animation inLeftAnimation;
    private final Animation outRightAnimation;
    private final Animation inRightAnimation;
    private final Animation outLeftAnimation;

    public LeftRightSwitcher(Context context) {
        this(context, null);
    }

    public LeftRightSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_lr_switcher, this, true);
        valueSwitcher = (TextSwitcher) findViewById(R.id.setting_item_value);
        // setFactory has to run before any setText, because it builds the switcher's two TextViews
        // through makeView.
        valueSwitcher.setFactory(this);

        leftIcon = (TextView) findViewById(R.id.setting_item_icon_left);
        rightIcon = (TextView) findViewById(R.id.setting_item_icon_right);
        // Both icon views use the icon typeface so the private-use characters set below render as
        // glyphs instead of plain text.
        Typeface tf = IconFontLoader.getIconTypeface(FunApplication.getInstance()
                .getApplicationContext());
        leftIcon.setTypeface(tf);
        leftIcon.setText("\ue67b");
        rightIcon.setTypeface(tf);
        rightIcon.setText("\ue67c");

        inLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
        outRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
        inRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        outLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);

        Animation.AnimationListener outListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        };

        inLeftAnimation.setAnimationListener(outListener);
        outRightAnimation.setAnimationListener(outListener);

        Animation.AnimationListener inListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        };

        inRightAnimation.setAnimationListener(inListener);
        outLeftAnimation.setAnimationListener(inListener);
    }

    /**
     * A null ring leaves whatever text is already shown; otherwise the ring's current value is
     * displayed without animation.
     */
    public void setTextValues(OptionRing values) {
        this.values = values;
        if (this.values != null) {
            valueSwitcher.setText(this.values.getCurrent());
        }
    }

    public void setLRSwitcherListener(SwitchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ResourceType")
    @Override
    public View makeView() {
        // Called by the TextSwitcher for each of its two children; views are built with the
        // application context rather than this view's context.
        TextView t = new TextView(FunApplication.getInstance());
        t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A ColorStateList, so the text color follows the view's state instead of being fixed.
        t.setTextColor(FunApplication.getInstance().getResources()
                .getColorStateList(R.drawable.selector_item_sub_color));
        // Size is given in raw pixels from a pixel dimension so it is not scaled a second time.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.common_36px_text_size));
        return t;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With no listener the switch always proceeds; with no ring the listener is told
                // index 0 and no text is set.
                boolean success = true;
                if (listener != null) {
                    success = listener
                            .onSwitch(this, (values != null) ? values.previousIndex() : 0);
                }
                if (success) {
                    valueSwitcher.setInAnimation(inLeftAnimation);
                    valueSwitcher.setOutAnimation(outRightAnimation);
                    if (values != null) {
                        valueSwitcher.setText(values.previousValue());
                    }
                }
                // The sound plays and true is returned even when the listener rejects the switch,
                // so the key is consumed either way.
                playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                success = true;
                if (listener != null) {
                    success = listener.onSwitch(this, (values != null) ? values.nextIndex() : 0);
                }
                if (success) {
                    valueSwitcher.setInAnimation(inRightAnimation);
                    valueSwitcher.setOutAnimation(outLeftAnimation);
                    if (values != null) {
                        valueSwitcher.setText(values.nextValue());
                    }
                }
                playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
                return true;
        }
        // Keys other than left and right get the default LinearLayout handling.
        return super.onKeyDown(keyCode, event);
    }

    public void setContentMinWidth(int width) {
        valueSwitcher.setMinimumWidth(width);
    }

}
