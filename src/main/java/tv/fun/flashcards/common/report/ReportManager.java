/*
 * Process-wide owner of one object each of the four report holders and of the ReportAssistant. All
 * five are created together with the manager, which getInstance creates lazily under the class
 * lock. The getters return the live objects, so a change made through one caller is seen by every
 * other. A setter replaces a report object outright, while the assistant can only be read, so the
 * same one lasts as long as the manager does.
 */
package tv.fun.flashcards.common.report;

/**
 * Holds the four video reports and the playback state they are filled from.
 */
public class ReportManager {
    private static ReportManager instance;

    /**
     * Created eagerly, so each getter returns a non-null object unless a setter has stored null.
     */
    private FirstBufferReportInfo firstBufferReport = new FirstBufferReportInfo();
    private PlayTimeReportInfo playTimeReport = new PlayTimeReportInfo();
    private DragBufferReportInfo dragBufferReport = new DragBufferReportInfo();
    private PlayStuckReportInfo playStuckReport = new PlayStuckReportInfo();
    private ReportAssistant reportAssistant = new ReportAssistant();

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public FirstBufferReportInfo getFirstBufferReport() {
        return firstBufferReport;
    }

    /**
     * Replacing a report does not update references that callers already hold: they keep writing
     * to the old object.
     */
    public void setFirstBufferReport(FirstBufferReportInfo firstBufferReport) {
        this.firstBufferReport = firstBufferReport;
    }

    public PlayTimeReportInfo getPlayTimeReport() {
        return playTimeReport;
    }

    public void setPlayTimeReport(PlayTimeReportInfo playTimeReport) {
        this.playTimeReport = playTimeReport;
    }

    public DragBufferReportInfo getDragBufferReport() {
        return dragBufferReport;
    }

    public void setDragBufferReport(DragBufferReportInfo dragBufferReport) {
        this.dragBufferReport = dragBufferReport;
    }

    public PlayStuckReportInfo getPlayStuckReport() {
        return playStuckReport;
    }

    public void setPlayStuckReport(PlayStuckReportInfo playStuckReport) {
        this.playStuckReport = playStuckReport;
    }

    public ReportAssistant getReportAssistant() {
        return reportAssistant;
    }
}
