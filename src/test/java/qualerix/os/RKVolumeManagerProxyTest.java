/*
 * Checks that the volume proxy sends each setter and getter to a StandInService binder as a
 * transaction code with int arguments, that replies are read back as the level and the night-mode
 * flag, and that a null binder falls back to defaults. The first test makes the calls, then reads
 * each recorded parcel past its interface token to rebuild one "code args" string per call. The
 * second test needs no service at all.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class RKVolumeManagerProxyTest {

    @Test
    public void volumeCallsReachTheServiceWithTheirValues() {
        // Code 6 answers the level and code 8 the night-mode flag; the other codes get no answer
        // and are only recorded.
        StandInService service = new StandInService()
                .on(6, (data, reply) -> { reply.writeNoException(); reply.writeInt(35); })
                .on(8, (data, reply) -> { reply.writeNoException(); reply.writeInt(1); });
        IRKVolumeManager volume = (IRKVolumeManager) RKVolumeManagerProxy.asInterface(service);
        volume.setStreamVolLevel(7, true);
        volume.setStreamVolumeUp(false);
        volume.setStreamVolumeDown(true);
        volume.setStreamVolumeMax(true);
        volume.setStreamVolumeMin(false);
        volume.setNightMode(true);
        assertEquals(35, volume.getStreamVolumeLevel());
        assertTrue(volume.getNightMode());

        List<String> sent = new ArrayList<>();
        for (StandInService.Call call : service.calls()) {
            Parcel data = call.data;
            // Reading the token first leaves the parcel at the first argument, so the loop below
            // reads only arguments.
            data.enforceInterface("com.qualerix.settings.service.RKVolumeService");
            StringBuilder line = new StringBuilder().append(call.code);
            // Reads ints until the parcel is exhausted; booleans arrive as 1 or 0, so
            // setStreamVolLevel(7, true) reads back as "3 7 1", and the getters, which send no
            // arguments, read back as their bare code.
            while (data.dataAvail() > 0) {
                line.append(' ').append(data.readInt());
            }
            sent.add(line.toString());
        }
        assertEquals(Arrays.asList("3 7 1", "1 0", "2 1", "4 1", "5 0", "7 1", "6", "8"), sent);

        // A reply of 2 reads as false, so night mode is not simply any nonzero int.
        service.on(8, (data, reply) -> { reply.writeNoException(); reply.writeInt(2); });
        assertFalse(volume.getNightMode());
    }

    @Test
    public void withoutBinderLevelIsUnknownAndNightModeFollowsTheClock() {
        IRKVolumeManager volume = (IRKVolumeManager) RKVolumeManagerProxy.asInterface(null);
        assertEquals(-1, volume.getStreamVolumeLevel());
        // With no binder, hours 23 through 5 count as night, so the expected value is computed
        // from the same clock when the test runs.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour >= 23 || hour <= 5, volume.getNightMode());
        // A setter with no binder must return without throwing.
        volume.setStreamVolumeUp(true);
    }
}
