/*
 * Holds a user's study summary: a list of History entries per topic, plus score, test times and
 * today's and week's card counts. The counts are kept as strings that default to "0". parseData
 * maps a JSON object onto the class through its getters and setters. clone makes a copy whose
 * history list and entries are new objects, so editing the copy's history leaves the original
 * untouched.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenter implements Cloneable {
    /**
     * Starts empty rather than null; setHistory stores the given list itself, which may be null.
     */
    private List<History> history = new ArrayList<History>();

    public List<History> getHistory() {
        return history;
    }

    public void setHistory(List<History> history) {
        this.history = history;
    }

    /**
     * Inner, non-static class, so each History keeps a reference to the PersonalCenter that
     * created it.
     */
    public class History implements Cloneable {
        String finishCardNum;
        String topicId;
        String topicName;
        String totalCardNum;
        public History() {}
        public History(String finishCardNum,String topicId,String topicName,String totalCardNum) {
            this.finishCardNum = finishCardNum;
            this.topicId = topicId;
            this.topicName = topicName;
            this.totalCardNum = totalCardNum;
        }
        public String getFinishCardNum() {
            return finishCardNum;
        }
        public void setFinishCardNum(String finishCardNum) {
            this.finishCardNum = finishCardNum;
        }
        public String getTopicId() {
            return topicId;
        }
        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }
        public String getTopicName() {
            return topicName;
        }
        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }
        public String getTotalCardNum() {
            return totalCardNum;
        }
        public void setTotalCardNum(String totalCardNum) {
            this.totalCardNum = totalCardNum;
        }

        /**
         * Shallow copy. The four fields are Strings, so the copy is independent, but it shares the
         * enclosing PersonalCenter reference with the original.
         */
        @Override
        protected History clone() {
            History stu = null;
            //这里用到的是Object类的clone方法，所以要捕获一下
            try{
                stu = (History) super.clone();
            }catch(CloneNotSupportedException e){
                System.out.println(e.toString());
            }
            return stu;
        }
    }

    String score = "0";
    String testTimes = "0";
    String todayCards = "0";
    String weekCards = "0";

    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public String getTestTimes() {
        return testTimes;
    }
    public void setTestTimes(String testTimes) {
        this.testTimes = testTimes;
    }
    public String getTodayCards() {
        return todayCards;
    }
    public void setTodayCards(String todayCards) {
        this.todayCards = todayCards;
    }
    public String getWeekCards() {
        return weekCards;
    }
    public void setWeekCards(String weekCards) {
        this.weekCards = weekCards;
    }

    public static PersonalCenter parseData(JSONObject obj) {
        // Serializes the JSONObject to text and binds it to a new PersonalCenter. Keys without a
        // matching property are not stored, and counters absent from the JSON keep "0".
        PersonalCenter personalCenter = JSON.parseObject(obj.toJSONString(), PersonalCenter.class);
        return personalCenter;
    }

    @Override
    public PersonalCenter clone() {
        PersonalCenter stu = null;
        //这里用到的是Object类的clone方法，所以要捕获一下
        try{
            stu = (PersonalCenter) super.clone();
        }catch(CloneNotSupportedException e){
            System.out.println(e.toString());
        }
        // Without this loop the copy and the original would share one list object.
        if(history!=null) {
            stu.history = new ArrayList<History>();
            for(History child : history) {
                stu.history.add(child.clone());
            }
        }
        return stu;
    }

}
