/*
 * Plain data holder for a button: its title text and the action object it carries; both stay null
 * until set.
 */
package qualerix.entities.widget;

public class RKWidgetButton {

    private String title;
    private RKWidgetButtonAction action;

    public RKWidgetButtonAction getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(RKWidgetButtonAction action) {
        this.action = action;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
