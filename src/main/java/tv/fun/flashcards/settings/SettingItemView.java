/*
 * Builds one focusable row of a settings list as a RelativeLayout. The constructor reads sizes and
 * colours from styled attributes, falling back to fixed dimensions. buildViews, reached directly,
 * through createItem or through createLrItem and bindLrSwitcher, then adds an optional icon, a
 * title, a subtitle, a trailing control chosen by the item type, and a one-pixel divider at the
 * bottom. When focus changes, the row marks its child views as selected so their colour lists
 * switch colour, and it hides or shows its own divider and those of the rows above it. onKeyDown
 * routes D-pad keys by item type, and the setters after buildViews assume the views it created
 * already exist.
 */
package tv.fun.flashcards.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trevorpage.tpsvg.SVGView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.AttrIds;
import tv.fun.flashcards.util.BitmapUtil;
import tv.fun.flashcards.util.IconFontLoader;
import tv.fun.flashcards.ui.FunApplication;

public class SettingItemView extends RelativeLayout {
    /**
     * Kept from the constructor; buildViews uses it to create every child view.
     */
    private Context context;
    /**
     * Set only by buildViews and null before that, which is why onKeyDown checks it. setTitile and
     * setValue write new text back into it.
     */
    private SettingItem item;
    /**
     * Icon-font typeface; only the type 2 arrow glyph uses it.
     */
    private Typeface typeface;

    // attrs
    private int iconMarginLeft;
    private int iconWidth;
    private int iconHeight;

    private int titleMarginLeft;
    private int titleColor;
    private int titleTextSize;

    private int subtitleMarginLeft;
    private int subtitleColor;
    private int subtitleTextSize;

    private int arrowPaddingRight;
    private int arrowColor;
    private int arrowTextSize;

    private int switchMarginRight;
    private int valueMarginRight;
    private int switchWidth;

    private int lrSwitcherPaddingRight;

    private int valuePaddingRight;
    private int valueColor;
    private int valueTextSize;
    private int dividerMarginRight;

    /**
     * Fixed resource ids given to the children so RelativeLayout rules such as RIGHT_OF and
     * LEFT_OF can refer to siblings. Every row reuses the same ids, and the rules resolve only
     * among this row's own children.
     */
    private int iconId;
    private int titleId;
    private int arrowId;
    private int switchId;
    private int lrSwitcherId;

    /**
     * Records the last state passed to setSwitch.
     */
    private boolean switchOn;

    private TextView titleView;
    /**
     * Created only for types 1, 2 and 3, so it stays null for other types.
     */
    public TextView valueView;
    private TextView subtitleView;
    private SVGView switchView;
    private TextView arrowView;
    private LeftRightSwitcher lrSwitcher;
    private View dividerView;

    /**
     * Copy of the listener passed to setOnClickListener, so onKeyDown can call it directly for the
     * centre and right keys.
     */
    private OnClickListener clickListener;

    /**
     * Passes null attributes, so every styled value read in the three-argument constructor takes
     * its fallback.
     */
    public SettingItemView(Context context) {
        this(context, null, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Makes the row itself the D-pad focus target; the children are never made focusable, so
        // focus moves from row to row.
        setFocusable(true);
        // The "_big" default uses the 32px dimension and "_sm" the 48px one. Icon width and height
        // therefore default to 48px, and the margins and paddings to 32px.
        int defaultMargin_big = context.getResources().getDimensionPixelSize(R.dimen.dimen_32px);
        int defaultMargin_sm = context.getResources().getDimensionPixelSize(R.dimen.dimen_48px);

        int defaulTextSize_middle = context.getResources().getDimensionPixelSize(
                R.dimen.common_44px_text_size);
        int defaulTextSize_sm = context.getResources()
                .getDimensionPixelSize(R.dimen.common_32px_text_size);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.SettingItem);

        // indices into the SettingItem styleable
        iconMarginLeft = a.getDimensionPixelSize(4,
                defaultMargin_big);
        iconWidth = a
                .getDimensionPixelSize(5, defaultMargin_sm);
        iconHeight = a.getDimensionPixelSize(3,
                defaultMargin_sm);
        titleMarginLeft = a.getDimensionPixelSize(14,
                defaultMargin_big);
        // TRANSPARENT serves as the "not set" marker: buildViews checks each colour against it
        // and, if it matches, uses a selected/unselected colour list instead. A colour explicitly
        // styled as transparent is therefore treated the same as no colour.
        titleColor = a.getColor(13, Color.TRANSPARENT);
        titleTextSize = a.getDimensionPixelSize(15,
                defaulTextSize_middle);
        subtitleMarginLeft = a.getDimensionPixelSize(
                8, defaultMargin_big);
        subtitleColor = a.getColor(7, Color.TRANSPARENT);
        subtitleTextSize = a.getDimensionPixelSize(9,
                defaulTextSize_sm);
        arrowPaddingRight = a.getDimensionPixelSize(1,
                defaultMargin_big);
        arrowColor = a.getColor(0, Color.TRANSPARENT);
        arrowTextSize = a.getDimensionPixelSize(2,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_26px));
        switchMarginRight = a.getDimensionPixelSize(11,
                defaultMargin_big);
        valueMarginRight = a.getDimensionPixelSize(10,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_28px));
        switchWidth = a.getDimensionPixelSize(12,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_48px));
        lrSwitcherPaddingRight = a.getDimensionPixelSize(
                6, defaultMargin_big);
        valuePaddingRight = a.getDimensionPixelSize(17,
                defaultMargin_big);
        valueColor = a.getColor(16, Color.TRANSPARENT);
        valueTextSize = a.getDimensionPixelSize(18, context
                .getResources().getDimensionPixelSize(R.dimen.common_36px_text_size));

        // Every read from the TypedArray must come before recycle, because the array is returned
        // for reuse.
        a.recycle();

        iconId = R.id.setting_item_icon_id;
        titleId = R.id.setting_item_title_id;
        arrowId = R.id.setting_item_arrow_id;
        switchId = R.id.setting_item_switch_id;
        lrSwitcherId = R.id.setting_item_lrswitch_id;

        // Loaded through the application singleton's context rather than the constructor's
        // context.
        typeface = IconFontLoader.getIconTypeface(FunApplication.getInstance()
                .getApplicationContext());

        this.context = context;
        // Not read from attributes; always the 32px default.
        dividerMarginRight = defaultMargin_big;
    }

    /**
     * The order matters: the background selector and children come first, then the id, then the
     * listener. That listener also goes through the overridden setOnClickListener, so key handling
     * can use it.
     */
    public static SettingItemView createItem(Context context, SettingItem item, int id,
            OnClickListener listener) {
        SettingItemView v = new SettingItemView(context);
        v.setBackgroundResource(R.drawable.selector_ap_list);
        v.buildViews(item);
        v.setId(id);
        v.setOnClickListener(listener);
        return v;
    }

    /**
     * Sets the row id before building. valueId is not applied to the row; bindLrSwitcher gives it
     * to the switcher.
     */
    public static SettingItemView createLrItem(Context context, SettingItem item,
            OptionRing optionRing, int id, int valueId, OnClickListener listener,
            LeftRightSwitcher.SwitchListener switchListener) {
        SettingItemView v = new SettingItemView(context);
        v.setBackgroundResource(R.drawable.selector_ap_list);
        v.setId(id);
        v.bindLrSwitcher(item, optionRing, valueId, switchListener);
        v.setOnClickListener(listener);
        return v;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            if (titleView != null) {
                titleView.setSelected(true);
            }
            if (subtitleView != null) {
                subtitleView.setSelected(true);
            }
            if (valueView != null) {
                valueView.setSelected(true);
            }

            if (arrowView != null) {
                arrowView.setSelected(true);
            }
            if (lrSwitcher != null) {
                lrSwitcher.setSelected(true);
            }

            // The focused row hides its own bottom divider so no line crosses its highlighted
            // background.
            dividerView.setVisibility(View.GONE);

        } else {
            if (titleView != null) {
                titleView.setSelected(false);
            }
            if (subtitleView != null) {
                subtitleView.setSelected(false);
            }
            if (valueView != null) {
                valueView.setSelected(false);
            }

            if (arrowView != null) {
                arrowView.setSelected(false);
            }
            if (lrSwitcher != null) {
                lrSwitcher.setSelected(false);
            }

            dividerView.setVisibility(View.VISIBLE);
        }
        // Runs whether focus is gained or lost, so the last callback decides. Example with rows A,
        // B, C and focus moving down from B to C: B loses focus (its divider is shown, A's is
        // hidden, and the divider of the row above A is shown). Then C gains focus (its own
        // divider is hidden, B's is hidden, and A's is shown again). The result is that A shows
        // its divider while B and C do not.
        if (direction == View.FOCUS_UP) {
            // When moving up, the row found above this one has its bottom divider hidden, because
            // that divider touches this focused row.
            View focusView = focusSearch(FOCUS_UP);
            if (focusView != null) {
                if (focusView instanceof SettingItemView) {
                    Log.i("jdoe", "1");
                    ((SettingItemView) focusView).setDividerVisible(false);
                }
            }

        } else if (direction == View.FOCUS_DOWN) {
            // This branch also searches upward: it hides the divider of the row above and re-shows
            // the one two rows up.
            View focusView = focusSearch(FOCUS_UP);
            if (focusView != null) {
                if (focusView instanceof SettingItemView) {
                    Log.i("jdoe", "2");
                    ((SettingItemView) focusView).setDividerVisible(false);
                    View upItem = focusView.focusSearch(FOCUS_UP);
                    if (upItem != null) {
                        if (upItem instanceof SettingItemView) {
                            Log.i("jdoe", "3");
                            ((SettingItemView) upItem).setDividerVisible(true);
                        }
                    }
                }
            }

        }
        Log.i("jdoe", "gainFocus=" + gainFocus + ",direction=" + direction);
    }

    /**
     * Toggles between VISIBLE and GONE. It reads titleView for the log line, so the row must
     * already have been built.
     */
    public void setDividerVisible(boolean isVisible) {

        if (isVisible)
            dividerView.setVisibility(View.VISIBLE);
        else
            dividerView.setVisibility(View.GONE);
        Log.i("jdoe", "title=" + titleView.getText());
    }

    /**
     * Updates the model and the displayed title together; titleView and item exist only after
     * buildViews.
     */
    public void setTitile(String title) {
        item.setTitle(title);
        titleView.setText(title);
    }

    /**
     * Stores the text as the item's summary but shows it in valueView, not subtitleView. valueView
     * must exist, which means item type 1, 2 or 3.
     */
    public void setValue(String value) {
        item.setSummary(value);
        valueView.setText(value);
    }

    /**
     * Keeps the normal View click handling and also stores the listener for onKeyDown.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        this.clickListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a bound item every key goes to the default View handling.
        if (item != null) {
            int typeResId = item.getType();
            // type 4: left/right switcher, type 2: arrow with value
            if (typeResId == 4 && lrSwitcher != null) {
                // For type 4, centre fires the click listener. If there is no listener, the key
                // falls through to the super call at the end. Every other key, including up and
                // down, goes to the switcher, and its return value decides whether the key is
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                        return true;
                    }
                } else {
                    return lrSwitcher.onKeyDown(keyCode, event);
                }
            } else if (typeResId == 2) {
                // For type 2, the right key acts like a click with a navigation sound. It is
                // consumed even when no listener is set, so right never moves focus out of this
                // row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                        playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                    }
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Children are added and never removed, so a second call adds a second set of views. Call it
     * once per row, before the row can take focus.
     */
    public void buildViews(final SettingItem item) {
        this.item = item;
        // icon
        if (item.getPosition() > 0) {
            ImageView iconView = new ImageView(context);
            iconView.setId(iconId);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth,
                    iconHeight);
            lp.leftMargin = iconMarginLeft;
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(iconView, lp);
            BitmapUtil.loadImage(iconView, item.getPosition());
        }

        // title
        titleView = new TextView(context);
        if (titleColor != Color.TRANSPARENT) {
            titleView.setTextColor(titleColor);
        } else {
            // ColorStateList takes the first state set that matches, so the selected entry must
            // come first. The empty set at index 1 matches any state and acts as the fallback.
            // Example: a focused row sets selected, so the title uses item_textcolor_selected;
            // otherwise it uses textcolor_white_40.
            int[] colors = new int[] {
                    context.getResources().getColor(R.color.item_textcolor_selected),
                    context.getResources().getColor(R.color.textcolor_white_40) };
            int[][] states = new int[2][];
            states[0] = new int[] { android.R.attr.state_selected };
            states[1] = new int[0];
            ColorStateList colorList = new ColorStateList(states, colors);
            titleView.setTextColor(colorList);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setId(titleId);
        // An empty or null title leaves the view blank rather than setting text.
        if (!TextUtils.isEmpty(item.getTitle())) {
            titleView.setText(item.getTitle());
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (item.getPosition() > 0) {
            lp.leftMargin = titleMarginLeft;
            lp.addRule(RelativeLayout.RIGHT_OF, iconId);
        } else
            lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_112px);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, lp);

        // subtitle
        subtitleView = new TextView(context);
        if (!TextUtils.isEmpty(item.getSummary())) {
            subtitleView.setText(item.getSummary());
        }
        if (subtitleColor != Color.TRANSPARENT) {
            subtitleView.setTextColor(subtitleColor);
        } else {
            int[] colors = new int[] {
                    context.getResources().getColor(R.color.item_textcolor_selected),
                    context.getResources().getColor(R.color.textcolor_white_40) };
            int[][] states = new int[2][];
            states[0] = new int[] { android.R.attr.state_selected };
            states[1] = new int[0];
            ColorStateList colorList = new ColorStateList(states, colors);
            subtitleView.setTextColor(colorList);
        }

        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The subtitle is placed after the title, on the same line and vertically centred.
        lp.addRule(RelativeLayout.RIGHT_OF, titleId);
        lp.leftMargin = subtitleMarginLeft;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(subtitleView, lp);

        // item types: 1 value, 2 arrow with value, 3 switch, 4 left/right switcher
        switch (item.getType()) {
            case 1: {
                // next title
                valueView = new TextView(context);
                // Type 1 shows the hint as right-aligned value text; padding, not margin, keeps it
                // off the right edge.
                if (!TextUtils.isEmpty(item.getHint())) {
                    valueView.setText(item.getHint());
                }
                if (valueColor != Color.TRANSPARENT) {
                    valueView.setTextColor(valueColor);
                } else {
                    int[] colors = new int[] {
                            context.getResources().getColor(R.color.item_textcolor_selected),
                            context.getResources().getColor(R.color.textcolor_white_30) };
                    int[][] states = new int[2][];
                    states[0] = new int[] { android.R.attr.state_selected };
                    states[1] = new int[0];
                    ColorStateList colorList = new ColorStateList(states, colors);
                    valueView.setTextColor(colorList);
                }

                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
                valueView.setPadding(0, 0, valuePaddingRight, 0);

                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                addView(valueView, lp);
                break;
            }
            case 2: {
                arrowView = new TextView(context);
                arrowView.setTypeface(typeface);
                // A glyph drawn with the icon typeface set just above, not ordinary text.
                arrowView.setText("\ue607");
                if (arrowColor != Color.TRANSPARENT) {
                    arrowView.setTextColor(arrowColor);
                } else {
                    int[] colors = new int[] {
                            context.getResources().getColor(R.color.item_textcolor_selected),
                            context.getResources().getColor(R.color.textcolor_white_30) };
                    int[][] states = new int[2][];
                    states[0] = new int[] { android.R.attr.state_selected };
                    states[1] = new int[0];
                    ColorStateList colorList = new ColorStateList(states, colors);
                    arrowView.setTextColor(colorList);
                }
                arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrowTextSize);
                arrowView.setId(arrowId);
                arrowView.setPadding(0, 0, arrowPaddingRight, 0);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                addView(arrowView, lp);

                // next title
                valueView = new TextView(context);
                if (!TextUtils.isEmpty(item.getHint())) {
                    valueView.setText(item.getHint());
                }
                if (valueColor != Color.TRANSPARENT) {
                    valueView.setTextColor(valueColor);
                } else {
                    int[] colors = new int[] {
                            context.getResources().getColor(R.color.item_textcolor_selected),
                            context.getResources().getColor(R.color.textcolor_white_30) };
                    int[][] states = new int[2][];
                    states[0] = new int[] { android.R.attr.state_selected };
                    states[1] = new int[0];
                    ColorStateList colorList = new ColorStateList(states, colors);
                    valueView.setTextColor(colorList);
                }
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
                valueView.setPadding(0, 0, valuePaddingRight, 0);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                // Type 2 places the value text immediately left of the arrow, which is pinned to
                // the right edge.
                lp.addRule(RelativeLayout.LEFT_OF, arrowId);
                addView(valueView, lp);
                break;
            }
            case 3: {
                switchView = new SVGView(context);
                switchView.setId(switchId);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        switchWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.rightMargin = switchMarginRight;
                addView(switchView, layoutParams);
                // The switch starts with the "on" image; setSwitch later replaces the image and
                // the value text.
                BitmapUtil.loadImage(switchView, R.raw.ic_switch_on);

                // value
                valueView = new TextView(context);
                // Unlike types 1 and 2, the hint is set here without an emptiness check.
                valueView.setText(item.getHint());
                if (valueColor != Color.TRANSPARENT) {
                    valueView.setTextColor(valueColor);
                } else {
                    int[] colors = new int[] {
                            context.getResources().getColor(R.color.item_textcolor_selected),
                            context.getResources().getColor(R.color.textcolor_white_30) };
                    int[][] states = new int[2][];
                    states[0] = new int[] { android.R.attr.state_selected };
                    states[1] = new int[0];
                    ColorStateList colorList = new ColorStateList(states, colors);
                    valueView.setTextColor(colorList);
                }
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.LEFT_OF, switchId);
                lp.rightMargin = valueMarginRight;
                addView(valueView, lp);
                break;
            }
            case 4: {
                // Type 4 has no valueView; the switcher shows the option text itself and receives
                // left/right keys from onKeyDown.
                lrSwitcher = new LeftRightSwitcher(context);
                lrSwitcher.setId(lrSwitcherId);
                lrSwitcher.setPadding(0, 0, lrSwitcherPaddingRight, 0);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                addView(lrSwitcher, lp);
                break;
            }
            default:
                break;
        }
        // A divider one pixel high, along the bottom, starting at the title's left edge and
        // stopping dividerMarginRight short of the right edge. It is always created, so
        // onFocusChanged and setDividerVisible rely on it once buildViews has run.
        dividerView = new View(context);
        dividerView.setBackgroundColor(context.getResources().getColor(
                R.color.item_productinfo_text_color_8));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_LEFT, titleId);
        lp.rightMargin = dividerMarginRight;
        addView(dividerView, lp);
    }

    /**
     * Builds the row first, because lrSwitcher exists only after buildViews has handled a type 4
     * item. For any other type the options, listener and id are silently ignored.
     */
    public void bindLrSwitcher(final SettingItem item, OptionRing optionRing, int id,
            LeftRightSwitcher.SwitchListener listener) {

        buildViews(item);

        if (lrSwitcher != null) {
            lrSwitcher.setTextValues(optionRing);
            lrSwitcher.setLRSwitcherListener(listener);
            // Replaces lrSwitcherId with the caller's id.
            lrSwitcher.setId(id);
        }
    }

    /**
     * Only meaningful for type 3, the only type that creates switchView and puts a value text next
     * to it. It forces the switch visible, then pairs the enable/disable text with the matching
     * on/off image.
     */
    public void setSwitch(boolean isShow) {
        switchView.setVisibility(View.VISIBLE);
        if (isShow) {
            valueView.setText(R.string.enable);
            BitmapUtil.loadImage(switchView, R.raw.ic_switch_on);
            switchOn = true;
        } else {
            valueView.setText(R.string.disable);
            BitmapUtil.loadImage(switchView, R.raw.ic_switch_off);
            switchOn = false;
        }
    }

    /**
     * Changes only the switch image's transparency; the value text is left unchanged.
     */
    public void setSwitchAlpha(float alpha) {
        switchView.setAlpha(alpha);
    }

    /**
     * Null unless the row was built as type 4.
     */
    public LeftRightSwitcher getItemLrSwitcher() {
        return lrSwitcher;
    }
}
