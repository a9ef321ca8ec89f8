/*
 * Checks that RKIdleActivity finishes only on its own finish action, while another action with the
 * same prefix leaves it running.
 */
package qualerix.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RKIdleActivityTest {

    @Test
    public void finishesOnItsBroadcastOnly() {
        RKIdleActivity activity = Robolectric.buildActivity(RKIdleActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.qualerix.service.idle.OTHER"));
        // Robolectric queues the broadcast on the main looper, so the activity receives it only
        // after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent("com.qualerix.service.idle.FINISH_IDLE_ACTIVITY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
