/*
 * Describes a promotional activity to be shown. It holds the image, name, priority, start and end
 * times, duration, and how often and how many times the activity may display. It also holds local
 * counters of how often it has been shown and when. parse fills the server fields from JSON,
 * converting each numeric value through toLong, and stamps the bean with the parse time in
 * seconds. The display counters are not parsed; callers update them through their setters.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ProductActivityBean {
    /**
     * Not set by parse, because the JSON "id" goes into activityId instead.
     */
    private long id;
    private String activityImg;
    private long displayInterval;
    private long displayTimes;
    private long duration;
    private long endTime;
    private long activityId;
    private String name;
    private long priority;
    private long startTime;
    private long timeStamp;

    /**
     * 已经显示了的次数
     */
    private long alreadyDisplayTimes;
    /**
     * 上次显示的时间
     */
    private long lastDisplayTime;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public long getDisplayInterval() {
        return displayInterval;
    }

    public void setDisplayInterval(long displayInterval) {
        this.displayInterval = displayInterval;
    }

    public long getDisplayTimes() {
        return displayTimes;
    }

    public void setDisplayTimes(long displayTimes) {
        this.displayTimes = displayTimes;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getAlreadyDisplayTimes() {
        return alreadyDisplayTimes;
    }

    public void setAlreadyDisplayTimes(long alreadyDisplayTimes) {
        this.alreadyDisplayTimes = alreadyDisplayTimes;
    }

    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void setLastDisplayTime(long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Absent keys leave their field 0 or null. Numbers are read as strings first, so JSON numbers
     * and numeric strings are both accepted; for example, 30 and "30" both give 30.
     */
    public static ProductActivityBean parse(JSONObject json) {
        ProductActivityBean bean = new ProductActivityBean();
        try{
            if(json.containsKey("activityImg")) {
                bean.setActivityImg(json.getString("activityImg"));
            }
            if(json.containsKey("displayInterval")) {
                String t = json.getString("displayInterval");
                bean.setDisplayInterval(toLong(t));
            }
            if(json.containsKey("displayTimes")) {
                String t = json.getString("displayTimes");
                bean.setDisplayTimes(toLong(t));
            }
            if(json.containsKey("duration")) {
                String t = json.getString("duration");
                bean.setDuration(toLong(t));
            }
            if(json.containsKey("endTime")) {
                String t = json.getString("endTime");
                bean.setEndTime(toLong(t));
            }
            // The JSON id fills activityId and leaves the id field untouched.
            if(json.containsKey("id")) {
                String t = json.getString("id");
                bean.setActivityId(toLong(t));
            }
            if(json.containsKey("name")) {
                bean.setName(json.getString("name"));
            }
            if(json.containsKey("priority")) {
                String t = json.getString("priority");
                bean.setPriority(toLong(t));
            }
            if(json.containsKey("startTime")) {
                String t = json.getString("startTime");
                bean.setStartTime(toLong(t));
            }
            // Seconds since the epoch at parse time; for example, 12345678 ms becomes 12345. It is
            // set only if nothing above threw.
            bean.setTimeStamp(System.currentTimeMillis() / 1000);
        }catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    /**
     * Returns 0 when the text is null, not a number or outside the long range. For example, "abc"
     * or "" gives 0 while "-5" gives -5. The failure is printed, not thrown.
     */
    private static long toLong(String str) {
        long value = 0;
        try{
            value = Long.parseLong(str);
        }catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return value;
    }
}
