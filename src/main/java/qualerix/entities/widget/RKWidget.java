/*
 * Generic holder pairing a widget type string with sender package info, a time and a payload of
 * caller-chosen type T; all fields stay null until set.
 */
package qualerix.entities.widget;

public class RKWidget<T> {

    private String type;
    private RKWidgetPackageInfo from;
    private RKWidgetTime time;
    private T data;

    public T getData() {
        return data;
    }

    public RKWidgetPackageInfo getFrom() {
        return from;
    }

    public RKWidgetTime getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFrom(RKWidgetPackageInfo from) {
        this.from = from;
    }

    public void setTime(RKWidgetTime time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Known values for the type field.
     */
    public static class RKWidgetType {
        public static final String TYPE_MIXED_IMG_AND_TEXT = "MixedImgAndText";
    }
}
