package tv.fun.flashcards;

/**
 * Attribute arrays of the custom views, read by index. They are the generated R.styleable arrays,
 * so their ids are read at run time.
 */
public final class AttrIds {

    public static final class Styleable {
        public static final int[] Indicator = R.styleable.Indicator;
        public static final int[] RoundProgressView = R.styleable.RoundProgressView;
        public static final int[] RoundRectImageView = R.styleable.RoundRectImageView;
        public static final int[] SettingItem = R.styleable.SettingItem;
    }
}
