/*
 * Holds a button action as a target string plus a map of named parameters; setParams stores the
 * map by reference, not a copy.
 */
package qualerix.entities.widget;

import java.util.Map;

public class RKWidgetButtonAction {

    private String target;
    private Map<String,Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public String getTarget() {
        return target;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
