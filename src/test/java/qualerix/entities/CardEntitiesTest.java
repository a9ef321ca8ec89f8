/*
 * Checks card defaults: a mixed image-and-text card starts with left gravity, and a content item
 * starts with an empty style.
 */
package qualerix.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qualerix.entities.widget.RKWidgetContentItem;
import qualerix.entities.widget.card.RKWidgetMixedImgAndText;

public class CardEntitiesTest {

    @Test
    public void cardStartsLeftAndItemStyleStartsEmpty() {
        assertEquals(RKWidgetMixedImgAndText.GRAVITY_LEFT, new RKWidgetMixedImgAndText().getGravity());
        assertTrue(new RKWidgetContentItem().getStyle().isEmpty());
    }
}
