/*
 * Base for quiz pages: it holds the question data passed in through setTestData and the index of
 * the correct option, and declares the AnswerListener callback for hosts; subclasses override
 * isCorrect and showCorrectAnswer.
 */
package tv.fun.flashcards.fragment;

import android.support.v4.app.Fragment;

import tv.fun.flashcards.bean.BaseTestBean;

public class BaseTestFragment extends Fragment {
    protected BaseTestBean.TestData testData;
    protected int answerIndex;

    public void setTestData(BaseTestBean.TestData testData) {
        this.testData = testData;
    }

    public BaseTestBean.TestData getTestData() {
        return testData;
    }

    public interface AnswerListener {
        public void onAnswered(int result);//0 right, -1: wrong
    }

    public boolean isCorrect(int id) {
        return true;
    }
    public void showCorrectAnswer(){}

}
