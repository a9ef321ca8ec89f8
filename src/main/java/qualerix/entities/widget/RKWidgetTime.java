/*
 * Holds a time as a long timestamp plus a separate time zone string; the timestamp defaults to 0
 * and the zone to null.
 */
package qualerix.entities.widget;

public class RKWidgetTime {

    private long timeStamp;
    private String timeZone;

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
