/*
 * Mutable bean whose fields each have a getter and setter, so a parser or caller can fill it.
 * DeliverBean holds an array of these, and each nested Monitor lists MonitorViewBean entries for
 * views and for clicks.
 */
package tv.fun.advert.bean;

/**
 * One delivered advert: its image (material), the days it is valid, its display time and monitors.
 */
public class AdItemBean {
    private String material;
    private long startDate;
    private long endDate;
    private int time;
    /**
     * Null until setMonitor is called, so readers must check it before reaching the monitor
     * arrays.
     */
    private Monitor monitor;

    /**
     * Static nested class, so it can be built without an AdItemBean; both arrays stay null until
     * they are set.
     */
    public static class Monitor {
        private MonitorViewBean[] view;
        private MonitorViewBean[] click;

        public MonitorViewBean[] getView() {
            return view;
        }

        public void setView(MonitorViewBean[] view) {
            this.view = view;
        }

        public MonitorViewBean[] getClick() {
            return click;
        }

        public void setClick(MonitorViewBean[] click) {
            this.click = click;
        }
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public void setMonitor(Monitor monitor) {
        this.monitor = monitor;
    }
}
