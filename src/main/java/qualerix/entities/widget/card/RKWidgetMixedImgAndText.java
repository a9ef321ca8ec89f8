/*
 * Payload for a card that combines a title, an ordered list of text and image content items, a
 * more button, a feedback button and a gravity string. Only gravity has a default; every other
 * field is null until set.
 */
package qualerix.entities.widget.card;

import java.util.List;

import qualerix.entities.widget.RKWidgetButton;
import qualerix.entities.widget.RKWidgetContentItem;

public class RKWidgetMixedImgAndText {

    public static final String GRAVITY_LEFT = "left";
    public static final String GRAVITY_CENTER = "center";
    public static final String GRAVITY_RIGHT = "right";

    private String title;
    /**
     * Stored by reference, so changes to the list after setContent also show up in this card.
     */
    private List<RKWidgetContentItem> content;
    private RKWidgetButton moreButton;
    private RKWidgetButton feedbackButton;
    /**
     * Defaults to GRAVITY_LEFT; setGravity stores any string without checking it against the three
     * constants.
     */
    private String gravity = GRAVITY_LEFT;

    public List<RKWidgetContentItem> getContent() {
        return content;
    }

    public RKWidgetButton getFeedbackButton() {
        return feedbackButton;
    }

    public String getGravity() {
        return gravity;
    }

    public RKWidgetButton getMoreButton() {
        return moreButton;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(List<RKWidgetContentItem> content) {
        this.content = content;
    }

    public void setFeedbackButton(RKWidgetButton feedbackButton) {
        this.feedbackButton = feedbackButton;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public void setMoreButton(RKWidgetButton moreButton) {
        this.moreButton = moreButton;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
