/*
 * Runs a timed quiz for one question package. It fetches the package's tests over the network,
 * draws the questions in random order without repeats, and shows each one in a fragment while a
 * handler ticks a countdown five times a second. Answers arrive through onAnswered, which scores
 * the question, stops the countdown and reveals the next-question button. That button draws the
 * next question or, once the pool is empty, submits the percentage score and shows a result dialog
 * that can restart the quiz. On first use a helper overlay, stepped through by key presses, comes
 * before the start dialog that launches the first countdown; the index pool, tick counter,
 * answered flag and the correct and streak counters are shared across all these steps.
 */
package tv.fun.flashcards.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.fun.flashcards.R;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.bean.TestResultBean;
import tv.fun.flashcards.d.NetworkListener.NetworkState;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.PlayerManager;
import tv.fun.flashcards.util.PronunciationPlayer;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.factory.FragmentFactory;
import tv.fun.flashcards.fragment.BaseTestFragment;
import tv.fun.flashcards.fragment.PictureTestFragment;
import tv.fun.flashcards.widgets.ConfirmDialog;
import tv.fun.flashcards.widgets.FunToast;
import tv.fun.flashcards.widgets.RelativeLayoutExt;
import tv.fun.flashcards.widgets.RoundProgressView;
import tv.fun.flashcards.widgets.TestResultDialog;
import tv.fun.flashcards.widgets.TestStartDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class TestCardActivity  extends BaseActivity implements View.OnClickListener, BaseTestFragment.AnswerListener {

    /**
     * Package id read from the "packageid" intent extra; sent with both the test fetch and the
     * score submission.
     */
    private String packageId;
    BaseTestBean testBean;
    TextView numberText;
    private RoundProgressView countdownView;
    private TextView countdownText;
    private View answerDescLayout;
    private TextView answerDescText;
    private ImageView answerDescImage;
    private TextView nextQuestionButton;
    /**
     * Set once the current question is scored; it makes later onAnswered calls return at once and,
     * while true, lets onKeyDown swallow up, left and right.
     */
    private boolean answered;
    Handler uiHandler;
    /**
     * Countdown ticks left for the current question; one tick is posted every 200 ms, so five
     * ticks make a second.
     */
    private int remainingTicks;
    private BaseTestFragment currentFragment;
    private TestResultDialog resultDialog;
    /**
     * Questions answered correctly in this run and the basis of the submitted score; only the
     * retry path in the result dialog resets it.
     */
    private int correctCount;
    /**
     * Consecutive correct answers; a wrong answer or a timeout sets it back to 0.
     */
    private int streak;
    private RelativeLayout helperLayout;
    private RelativeLayoutExt containerLayout;
    /**
     * Current helper overlay step, 1 or 2, advanced by dispatchKeyEvent.
     */
    private int helperStep;

    /**
     * Indices of questions not yet drawn; refilled by registerActivityReceiver and drained one at
     * a time by unregisterActivityReceiver.
     */
    private List<Integer> remainingIndices = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When adShown is set, the activity returns before any layout or data work.
        if(adShown)
            return;

        setContentView(R.layout.testcard_activity);
        packageId = this.getIntent().getStringExtra("packageid");

        // Without a package id there is nothing to fetch, so the activity closes at once.
        if(packageId == null || "".equals(packageId)) {
            this.finish();
            return;
        }

        inflateProgressView();

        loadTestData();
        initHandler();
    }

    private void inflateProgressView() {
        numberText = (TextView) findViewById(R.id.number);
        answerDescLayout = findViewById(R.id.ll_anwer_desc);
        answerDescText = (TextView) findViewById(R.id.tv_answer_desc);
        answerDescImage = (ImageView) findViewById(R.id.lv_answer_desc);
        countdownLayout = (RelativeLayout) findViewById(R.id.rl_countdown);
        countdownView = (RoundProgressView) findViewById(R.id.rpv_countdown);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        nextQuestionButton = (TextView) findViewById(R.id.tv_next_question);
        nextQuestionButton.setOnClickListener(this);
        helperLayout = (RelativeLayout) findViewById(R.id.rl_helper);
        containerLayout = (RelativeLayoutExt) findViewById(R.id.rl_container);
    }

    private RelativeLayout countdownLayout;

    /**
     * Refills the pool with every index from 0 to size-1, for example 0..9 for ten questions;
     * clearing first keeps a restart from carrying over old indices.
     */
    private void registerActivityReceiver(){
        remainingIndices.clear();
        final int size = testBean.getTests().size();
        for(int i = 0; i < size; i++){
            remainingIndices.add(i);
        }
    }

    /**
     * Draws a random index from the pool and removes it, so each question appears once per run,
     * and returns -1 when the pool is empty. Example: with pool [2, 5, 7], nextInt(3) giving 1
     * returns 5 and leaves [2, 7].
     */
    private int unregisterActivityReceiver(){
        int position = -1;
        int remainSize = remainingIndices.size();
        if ( remainSize > 0){
            int index = new Random().nextInt(remainSize);
            position = remainingIndices.get(index).intValue();
            remainingIndices.remove(index);
        }
        return position;
    }

    /**
     * The question on screen has already been removed from the pool, so this is false while the
     * last question is shown.
     */
    private boolean hasRemainingQuestions(){
        return remainingIndices.size() > 0;
    }

    private void loadTestData(){
        SimpleRequest request = new SimpleRequest(packageId);
        // The same tag string lets onPause and onDestroy cancel this request.
        request.setTag("TestCardActivity");
        TaskManager.getInstance().fetchBaseTest(request, new Callback<BaseTestBean>() {
            @Override
            public void onSuccess(BaseTestBean model) {
                // A response without a test list is ignored, so no question is shown.
                if (model.getTests() != null) {
                    testBean = model;
                    // View and fragment work is posted to the UI thread; an exception from
                    // startTest is printed rather than rethrown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startTest();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                // A failed fetch leaves nothing to test, so the activity shows a network error and
                // closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FunToast.makeText(TestCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Starts or restarts a run: refills the pool, shows the first question without starting its
     * countdown, then opens the helper overlay on first use or goes straight to the start dialog.
     */
    private void startTest(){
        // The fetch can complete after the user has left, and no UI is built then.
        if(isFinishing())
            return;

        this.registerActivityReceiver();
        showQuestion(false);
        if (!HelperManager.getInstance().isTestShown()) {
            // Helper mode: step 1 is shown now, and each key press advances it in
            // dispatchKeyEvent.
            containerLayout.setSleepMode(true);
            helperLayout.setVisibility(View.VISIBLE);
            showHelper(1);
            helperStep = 1;
        } else {
            showStartDialog();
        }
    }

    /**
     * Rebuilds the overlay for one step: 0 hides it and makes the countdown area unfocusable, 1
     * shows the first helper layout, 2 focuses the countdown area and shows the second layout. Any
     * other value leaves the overlay empty.
     */
    private void showHelper(int step) {
        helperLayout.removeAllViews();
        switch (step) {
            case 0:
                helperLayout.setVisibility(View.GONE);
                countdownLayout.setFocusable(false);
                break;
            case 1: {
                View view = LayoutInflater.from(this).inflate(R.layout.helper_test_1, null);
                helperLayout.addView(view);
                break;
            }
            case 2: {
                countdownLayout.setFocusable(true);
                countdownLayout.requestFocus();
                View view = LayoutInflater.from(this).inflate(R.layout.helper_test_2, null);
                helperLayout.addView(view);
                break;
            }
        }
    }

    private void showStartDialog() {
        TestStartDialog dialog = new TestStartDialog(this);
        dialog.setOnTestStartListener(new TestStartDialog.OnTestStartListener() {
            @Override
            public void OnTestStart(int state) {
                // State 1 posts the first countdown tick (257 equals 0x101) and plays the question
                // audio; state 0 closes the activity; other states do nothing.
                if(1 == state) {
                    uiHandler.sendEmptyMessage(257);
                    ((PictureTestFragment) currentFragment).playAudio();
                }else if(state == 0){
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the helper overlay is up after data has loaded, every key press is consumed here
        // and advances the overlay instead of reaching the views.
        if(event.getAction() == KeyEvent.ACTION_DOWN
                && testBean != null
                && helperLayout.getVisibility() == View.VISIBLE) {
            // Held keys send repeats, and only the first press counts, so holding a key cannot
            // skip steps.
            if(event.getRepeatCount() > 0)
                return true;

            if (helperStep < 2) {
                helperStep++;
                showHelper(helperStep);
            } else {
                // After step 2 the overlay is marked as shown for later runs, the container leaves
                // sleep mode and is redrawn, the overlay is hidden and the start dialog opens.
                HelperManager.getInstance().setTestShown();
                containerLayout.setSleepMode(false);
                containerLayout.invalidate();
                showHelper(0);
                showStartDialog();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After an answer, focus sits on the next-question button; swallowing up, left and right
        // keeps it there, while down and other keys still pass through.
        if(answered && (KeyEvent.KEYCODE_DPAD_UP == keyCode
                || KeyEvent.KEYCODE_DPAD_LEFT == keyCode
                || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // Five ticks per second; partial seconds are rounded up.
    private String formatCountdown() {
        // Example: 7 ticks give 7 / 5 = 1 with remainder 2, so 2 seconds are shown; 10 ticks show
        // exactly 2.
        int seconds = remainingTicks / 5;
        if((remainingTicks % 5) > 0)
            seconds++;
        return String.format(getString(R.string.time_format), seconds);
    }

    private void initHandler() {

        // Created on the UI thread in onCreate, so messages are handled there. Code 0x101 is one
        // countdown tick: at zero it reports a timeout through onAnswered(1) and posts nothing
        // more; otherwise it updates the ring and label, decrements, and posts the next tick 200
        // ms later. Removing pending messages therefore stops the countdown.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x101:
                        if(remainingTicks == 0){
                            onAnswered(1);
                        }else{
                            // Halfway through, the question audio plays again; a 10-second
                            // question (50 ticks) replays it when 25 ticks remain.
                            if(remainingTicks == (countdownView.getMax() / 2)){
                                ((PictureTestFragment) currentFragment).playAudio();
                            }
                            countdownView.setProgress(remainingTicks);
                            countdownText.setText(formatCountdown());
                            remainingTicks--;
                            this.sendEmptyMessageDelayed(0x101, 200);
                        }
                        break;
                    case 0x102:
                        submitResult();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Draws the next random question and swaps in a new fragment for it. With auto true the
     * countdown and audio start at once, as in the next-question flow; with false they wait for
     * the start dialog. Also resets the timer, the answered flag and the progress label, and hides
     * the answer panel and the next button.
     */
    private void showQuestion(boolean auto){
        BaseTestBean.TestData testData = (BaseTestBean.TestData) testBean.getTests().get(this.unregisterActivityReceiver());

        Bundle b = new Bundle();
        b.putBoolean("start", auto);
        currentFragment = FragmentFactory.INSTANCE.createTestFragment(testBean);
        currentFragment.setArguments(b);
        currentFragment.setTestData(testData);

        String tag = testData.getTitle();
        FragmentManager fm = getSupportFragmentManager();
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved; the question title serves as the fragment tag.
        fm.beginTransaction().replace(R.id.root, currentFragment, tag).commitAllowingStateLoss();

        if(auto) {
            // The tick is only queued here; because this runs on the UI thread, it is handled
            // after remainingTicks is set below.
            uiHandler.sendEmptyMessage(257);
            ((PictureTestFragment) currentFragment).playAudio();
        }

        // Countdown seconds times five ticks, also used as the ring's maximum; 10 seconds gives
        // 50.
        remainingTicks = testData.getCountDown() * 5;
        float textSize = getResources().getDimension(R.dimen.text_size_36);
        // The timeout branch of onAnswered shrinks this text, so the normal size is restored for
        // each question.
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countdownView.setMax(remainingTicks);
        countdownText.setText(formatCountdown());
        answered = false;
        // The current question is already out of the pool, so the first of ten questions reads
        // 1/10.
        numberText.setText(inflateOfflineView());
        nextQuestionButton.setVisibility(View.INVISIBLE);
        answerDescLayout.setVisibility(View.INVISIBLE);
    }

    private void submitResult(){
        // When offline, the score is not sent; the activity shows an error and closes.
        if (isOffline){
            FunToast.makeText(TestCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Integer percentage, truncated: 7 of 10 gives 70 and 2 of 3 gives 66.
        int score = (100 * correctCount) / testBean.getTests().size();
        nextQuestionButton.setVisibility(View.INVISIBLE);
        TripleRequest request = new TripleRequest(packageId, score + "", "");
        TaskManager.getInstance().submitTestResult(request, new Callback<TestResultBean>() {
            @Override
            public void onSuccess(final TestResultBean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built once and reused across retries; only its data is
                        // refreshed each time.
                        if (resultDialog == null) {
                            resultDialog = new TestResultDialog(TestCardActivity.this);
                            resultDialog.setOnTestResultListener(new TestResultDialog.OnTestResultListener() {
                                @Override
                                public void OnTestResult(int state) {
                                    if(state == 0)
                                        finish();
                                    else if(1 == state){
                                        // Retry resets the counters and restores the button label,
                                        // which the last question changed to the result text, then
                                        // restarts with a fresh pool.
                                        correctCount = 0;
                                        streak = 0;
                                        nextQuestionButton.setText(R.string.next_question_btn);
                                        startTest();
                                        StatReporter.reportTestAgain(ChannelInfo.INSTANCE.getChannelId(), ChannelInfo.INSTANCE.getDeviceId());
                                    }
                                }
                            });
                        }
                        // Passes the correct count and the count of wrong or timed-out answers,
                        // for example 7 and 3 out of ten.
                        resultDialog.setData(result, correctCount, testBean.getTests().size() - correctCount);
                        resultDialog.show();
                    }
                });
            }

            @Override
            public void onFailure(int error, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FunToast.makeText(TestCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
    
    public String inflateOfflineView(){
        // Returns questions drawn over the total, for example "4/10" when 6 of 10 are still in the
        // pool.
        int tatolSize = testBean.getTests().size();
        return (tatolSize - remainingIndices.size())+"/"+tatolSize;
    }

    @Override
    public synchronized void onAnswered(int resultCode) {
        // resultCode 0 means correct, -1 means wrong, and any other value means a timeout (the
        // countdown sends 1). Only the first call per question counts.
        if(answered) return;

        answerDescLayout.setVisibility(View.VISIBLE);
        if(resultCode == 0) {
            // Removes the pending tick so the timer freezes where the answer came in.
            uiHandler.removeCallbacksAndMessages(null);
            answerDescText.setText(R.string.answer_right_tip);
            answerDescImage.setBackgroundResource(R.drawable.right_answer);

            PronunciationPlayer.INSTANCE.stop();
            streak++;
            // From the third correct answer in a row, a different praise sound plays.
            if(streak > 2)
                PlayerManager.getInstance().play(R.raw.very_good, 0);
            else
                PlayerManager.getInstance().play(R.raw.right_answer, 0);

            correctCount++;
        } else if(resultCode == -1) {
            uiHandler.removeCallbacksAndMessages(null);
            answerDescText.setText(R.string.answer_wrong_tip);
            answerDescImage.setBackgroundResource(R.drawable.wrong_answer);
            streak = 0;
            PlayerManager.getInstance().play(R.raw.wrong_answer, 0);
        } else {
            // No message removal is needed here because the zero tick posts no further tick; the
            // ring shows 0, the label switches to the timeout text and the fragment reveals the
            // correct answer.
            answerDescText.setText(R.string.answer_time_out);
            streak = 0;
            PlayerManager.getInstance().play(R.raw.time_out, 0);
            answerDescImage.setBackgroundResource(R.drawable.time_out);
            countdownView.setProgress(remainingTicks);
            float textSize = getResources().getDimension(R.dimen.text_size_28);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            countdownText.setText(R.string.time_out);
            currentFragment.showCorrectAnswer();
        }

        // On the last question the button becomes the view-result button, and its click then
        // submits because the pool is empty.
        if(hasRemainingQuestions())
            nextQuestionButton.setVisibility(View.VISIBLE);
        else{
            nextQuestionButton.setText(R.string.lookup_result);
            nextQuestionButton.setVisibility(View.VISIBLE);
        }

        answered = true;
        // Focus moves to the button so the remote's confirm key goes straight on.
        nextQuestionButton.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Before any data has loaded, back behaves normally.
        if(testBean == null || testBean.getTests().size() < 1) {
            super.onBackPressed();
            return;
        }

        // With every question drawn, back submits the score instead of asking.
        if(!hasRemainingQuestions()) {
            uiHandler.removeCallbacksAndMessages(null);
            submitResult();
        }
        else {
            // Otherwise a confirm dialog pauses the run, and pending ticks are removed right after
            // it is shown. The first listener resumes the countdown from the current tick if the
            // question is still unanswered; the second closes the activity.
            ConfirmDialog dlg = new ConfirmDialog(this, R.string.test_not_finish, R.string.test_leave, R.string.test_go_on);
            dlg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!answered)
                        uiHandler.sendEmptyMessage(0x101);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dlg.show();
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {

        if(isFinishing())
            return;

        // Stores connectivity in isOffline, which submitResult checks before sending the score.
        switch (state) {
            case DISCONNECTED:
                isOffline = true;
                FunToast.makeText(this, R.string.not_network_tip, Toast.LENGTH_SHORT).show();
                break;
            case CONNECTED:
                isOffline = false;
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Draws another question while any remain; otherwise submits the score.
            case R.id.tv_next_question:
                if(hasRemainingQuestions())
                    showQuestion(true);
                else
                    submitResult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests are cancelled only when the activity is finishing, so a fetch survives a
        // temporary pause.
        if(this.isFinishing())
            TaskManager.getInstance().cancel("TestCardActivity");
    }

    @Override
    protected void onDestroy() {
        // Cancels requests and drops pending ticks so no callback or tick reaches the views after
        // destruction, then releases the sound player.
        TaskManager.getInstance().cancel("TestCardActivity");
        if(uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        PlayerManager.getInstance().release();
        super.onDestroy();
    }
}
