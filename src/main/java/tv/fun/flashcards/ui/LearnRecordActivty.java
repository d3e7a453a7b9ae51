/*
 * Shows the learner's study record: card counts already held in ChannelInfo, plus a star score, a
 * test count and one horizontal bar per topic, which fill in once a personal-center fetch returns.
 * onCreate binds the text views, fills the today/week card counts from ChannelInfo, builds a fixed
 * colour palette and starts the fetch. On success the callback moves to the UI thread, where
 * showPersonalCenter sets the score and test texts, turns the history into HistogramItem rows with
 * a shared pixel scale, rebuilds the bar container and stores the result back in ChannelInfo.
 * onResume and onPause attach and detach the shared animated background.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.response.PersonalCenterResponse;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.HistogramH;

public class LearnRecordActivty extends BaseActivity
{
    private String logTag = "PersonalCenterActivty";
    /**
     * Palette of five icon/colour pairs; history entries take a style by position, wrapping round
     * when there are more entries than styles.
     */
    List<HistogramStyle> styles;
    /**
     * Stays null until a non-null history arrives; inflateProgressView treats null as an empty
     * list.
     */
    List<HistogramItem> histogramItems;
    BackgroundSurfaceView backgroundView;

    private TextView todayCardsView;
    private TextView weekCardsView;
    private TextView starsView;
    private TextView testTimesView;
    private int defaultMax = 1000;
    /**
     * Pixels per card, shared by every bar so their lengths are comparable; set by loadHistory
     * before the bars are built.
     */
    private float unitScale = 1f;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When adShown is set the method stops here, so no layout, views, palette or fetch are set
        // up.
        if (adShown)
        {
            return;
        }
        setContentView(R.layout.record_layout);
        // The text views must be bound before the ChannelInfo counts are written into them, and
        // the palette must exist before the fetch callback can call loadHistory.
        bindViews();
        unregisterActivityReceiver();
        inflateOfflineView();
        registerActivityReceiver();
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);

    }

    private void inflateOfflineView()
    {

        styles = new ArrayList<>();
        styles.add(new HistogramStyle(R.drawable.record_hanzhi, 0xffffd541));
        styles.add(new HistogramStyle(R.drawable.record_pinyin, 0xff76cf72));
        styles.add(new HistogramStyle(R.drawable.record_yingyu, 0xfff56b88));
        styles.add(new HistogramStyle(R.drawable.record_shuzhi, 0xff64adff));
        styles.add(new HistogramStyle(R.drawable.record_pindu, 0xffdd76ff));
    }

    private void inflateProgressView()
    {
        LinearLayout histogramContainer = (LinearLayout) findViewById(R.id.mycontainer);
        histogramContainer.removeAllViews();
        // A null list, left when the history was null, only clears the container.
        for (HistogramItem item : histogramItems != null ? histogramItems : new ArrayList<HistogramItem>())
        {
            addHistogramView(histogramContainer, item);
        }
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    private void loadHistory(List<PersonalCenter.History> history)
    {
        if (history == null)
        {
            return;
        }
        // The scale baseline starts at 100 cards, so a short bar is never stretched across the
        // row: if every topic has at most 100 cards, one card takes 1/100 of the usable width.
        int maxValue = 100;
        histogramItems = new ArrayList<HistogramItem>();
        for (int i = 0; i < history.size(); i++)
        {
            PersonalCenter.History historyItem = history.get(i);
            // Example: the eighth entry (i = 7) takes 7 % 5 = 2, the third style; the sixth wraps
            // back to the first.
            HistogramStyle style = styles.get(i % styles.size());

            HistogramItem histogramItem = new HistogramItem(historyItem, style);
            if (histogramItem.getTotalCards() > maxValue)
            {
                maxValue = histogramItem.getTotalCards();
            }
            histogramItems.add(histogramItem);
        }

        LinearLayout histogramContainer = (LinearLayout) findViewById(R.id.mycontainer);
        float maxWith = histogramContainer.getWidth() * 0.8F;
        // Only 80% of the container width is used for the longest bar. Example: a 1000 px
        // container gives 800 px; with a largest total of 400 cards the scale is 800 / 400 = 2 px
        // per card.
        unitScale = maxWith / maxValue;
    }

    private void addHistogramView(LinearLayout histogramContainer, HistogramItem histogramItem)
    {
        HistogramH histogram = new HistogramH(this);

        histogram.setName(histogramItem.getTopicName());
        histogram.setTotalNumber(histogramItem.getTotalCards());
        histogram.setCurrentNumber(histogramItem.getFinishedCards());
        histogram.setDrwableId(histogramItem.getDrawableId());
        histogram.setTextColor(histogramItem.getColor());
        FunApplication application = FunApplication.getInstance();
        Resources res = application.getResources();

        histogram.setTitleTextSize((int)res.getDimension(R.dimen.dimen_28px));
        histogram.setTitleColor(0xfffffbd4);
        histogram.setTextSize((int)res.getDimension(R.dimen.dimen_20px));
        histogram.setBackGroundDrawableId(R.drawable.record_diagram_bg);
        histogram.setPadding((int)res.getDimension(R.dimen.dimen_170px), (int)res.getDimension(R.dimen.dimen_28px),(int)res.getDimension(R.dimen.dimen_10px),0);
        histogram.setHeight((int)res.getDimension(R.dimen.dimen_62px));
        histogram.setMaxWidth((int)res.getDimension(R.dimen.dimen_1000px));

        // Must run after loadHistory has set unitScale for this response, which showPersonalCenter
        // guarantees by calling loadHistory first.
        histogram.setUnit(unitScale);

        histogramContainer.addView(histogram);
    }




    private void registerActivityReceiver()
    {
        TaskManager.getInstance().setContext(this);
        TaskManager.getInstance().fetchPersonalCenter(null, new Callback<PersonalCenterResponse>()
        {
            @Override
            public void onSuccess(final PersonalCenterResponse response)
            {
                // Logs only whether the history has entries; the UI update below runs in both
                // cases.
                List<PersonalCenter.History> history = response.getPersonalCenter().getHistory();
                if (history != null && history.size() > 0)
                {
                    Log.v(logTag, "response,history count:" + history.size());
                }
                else
                {
                    Log.v(logTag,"response:history is empty!!!!");
                }

                // The callback is not assumed to be on the main thread, so view changes are posted
                // to it.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showPersonalCenter(response.getPersonalCenter());
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg)
            {

            }
        });
    }

    private void unregisterActivityReceiver()
    {
        // Reads counts already held in ChannelInfo, so these two labels are filled before and
        // regardless of the network fetch.
        String learnTodayCards = " × " + ChannelInfo.INSTANCE.getTodayCardCount() + getResources().getString(R.string.str_zhang);
        todayCardsView.setText(learnTodayCards);

        String learnWeekCards = " × " + ChannelInfo.INSTANCE.getWeekCardCount() + getResources().getString(R.string.str_zhang);
        weekCardsView.setText(learnWeekCards);
    }

    private void bindViews()
    {
        todayCardsView = (TextView) findViewById(R.id.today_cards);
        weekCardsView = (TextView) findViewById(R.id.week_cards);
        starsView = (TextView) findViewById(R.id.tv_stars);
        testTimesView = (TextView) findViewById(R.id.tv_testtimes);

    }

    @SuppressLint("StringFormatMatches")
    private void showPersonalCenter(PersonalCenter pc)
    {
        String stars = " × " + pc.getScore();
        starsView.setText(stars);

        String tests = " × " + pc.getTestTimes() + getResources().getString(R.string.str_ci);
        testTimesView.setText(tests);

        // Order matters: loadHistory computes the rows and scale, then inflateProgressView
        // rebuilds the bars from them.
        loadHistory(pc.getHistory());
        inflateProgressView();
        // Stores the fetched data in the shared ChannelInfo singleton, where other screens can
        // read it.
        ChannelInfo.INSTANCE.setPersonalCenter(pc);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Paired with onPause: 1 is passed when the screen becomes visible and -1 when it leaves.
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only Back is handled, closing this screen; false is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }



    /**
     * One icon drawable plus one ARGB text colour applied to a bar.
     */
    class HistogramStyle
    {
        private int drawableId;
        private int color;

        public HistogramStyle(int drawableId, int color)
        {
            this.drawableId = drawableId;
            this.color = color;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getColor() {
            return color;
        }
    }

    class HistogramItem
    {
        private String topicName;
        private int totalCards;
        private int finishedCards;
        private int drawableId;
        private int color;

        /**
         * Card counts arrive as strings and are parsed here; a non-numeric or null value makes
         * Integer.parseInt throw, which stops loadHistory for that response.
         */
        public HistogramItem(PersonalCenter.History historyItem, HistogramStyle style)
        {
            this.topicName = historyItem.getTopicName();
            this.totalCards = Integer.parseInt(historyItem.getTotalCardNum());
            this.finishedCards = Integer.parseInt(historyItem.getFinishCardNum());
            this.drawableId = style.getDrawableId();
            this.color = style.getColor();
        }

        public String getTopicName() {
            return topicName;
        }

        public int getTotalCards() {
            return totalCards;
        }

        public int getFinishedCards() {
            return finishedCards;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getColor() {
            return color;
        }
    }
}
