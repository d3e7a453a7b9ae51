/*
 * Plain beans that fastjson fills through their no-argument constructors and setters. A
 * BaseTestBean holds a list of TestData, and each TestData holds its Option list. The getters
 * return the stored list references themselves, so changes made through them reach the bean.
 */
package tv.fun.flashcards.bean;

import java.util.List;

/**
 * The questions of a package test (package/getTestList), parsed with fastjson: each question has
 * a title, an audio, a countdown in seconds, its options and the id of the right option.
 */
public class BaseTestBean {
    /**
     * Stays null when the response has no tests key, so callers must check before iterating.
     */
    private List<TestData> tests;

    /**
     * The no-argument constructor lets fastjson create the bean before calling the setters.
     */
    public BaseTestBean() {
    }

    public List<TestData> getTests() {
        return tests;
    }

    public void setTests(List<TestData> tests) {
        this.tests = tests;
    }

    /**
     * Static, so fastjson can create it without an enclosing BaseTestBean.
     */
    public static class TestData {
        private String title;
        /**
         * Primitive fields read 0 when their key is absent, so a missing answer or countDown looks
         * like 0, not an error.
         */
        private int answer;
        private String audio;
        private int countDown;
        /**
         * Null when the question has no options key.
         */
        private List<Option> options;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getAnswer() {
            return answer;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public List<Option> getOptions() {
            return options;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }
    }

    /**
     * Static for the same reason as TestData. The color field is kept as the server's string and
     * is not parsed into a colour here.
     */
    public static class Option {
        private int id;
        private String name;
        private String image;
        private String color;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
