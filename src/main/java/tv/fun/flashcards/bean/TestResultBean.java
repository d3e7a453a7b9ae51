package tv.fun.flashcards.bean;

/**
 * Result of test/uploadResult: stars won (score), their maximum and a line of text.
 */
public class TestResultBean {
    private int score;
    private int totalScore;
    private String description;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
