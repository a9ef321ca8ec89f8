/*
 * Describes one content item as a type, a style map and a string of data, with TYPE_TXT and
 * TYPE_IMG as the named type values.
 */
package qualerix.entities.widget;

import java.util.HashMap;
import java.util.Map;

public class RKWidgetContentItem {

    public static final String TYPE_TXT = "Text";
    public static final String TYPE_IMG = "Img";

    private String type;
    private Map<String,Object> style;
    private String data;

    /**
     * Style starts as an empty map, so getStyle returns null only after setStyle(null).
     */
    public RKWidgetContentItem() {
        style = new HashMap<String, Object>();
    }

    public String getData() {
        return data;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

}
