/*
 * Checks RKLumenNativeStub.Proxy against a Lumen subclass of the stub. Each void call has to
 * arrive with its values and in order, and the two queries have to return what Lumen computes.
 * getRgb has to give fixed results for given size and level. A setAlarmSphere parcel whose array
 * count runs past its data has to be refused. Lumen renders each call as text in heard, so one
 * list comparison covers both arguments and order. JUnit builds a new instance for each test, so
 * every test starts with an empty heard.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RKLumenTest {

    /** The robot's light service, as it would extend the stub. */
    static class Lumen extends RKLumenNativeStub {
        final List<String> heard = new ArrayList<>();

        @Override public void attention(float value, int duration) { heard.add("attention " + value + " " + duration); }
        @Override public void brightness(int level, int mode) { heard.add("brightness " + level + " " + mode); }
        @Override public void setBrightness(int brightness, int delay, boolean uiCtrl) {
            heard.add("set brightness " + brightness + " " + delay + " " + uiCtrl);
        }
        @Override public void theme(int id, int effectId, int duration, int layer) {
            heard.add("theme " + id + " " + effectId + " " + duration + " " + layer);
        }
        @Override public void setAlarmSphere(String id, int effectId, int duration, int[] params) {
            heard.add("alarm " + id + " " + effectId + " " + duration + " " + Arrays.toString(params));
        }
        @Override public void hibernate() { heard.add("hibernate"); }
        /**
         * Returning 40 plus the layer shows that the argument arrived: fetchTheme(2) must come
         * back as 42.
         */
        @Override public int fetchTheme(int layer) { return 40 + layer; }
        @Override public void debugSwitcher(boolean on) { heard.add("debug " + on); }
        @Override public void debugTransact(String mode) { heard.add("debug mode " + mode); }
        @Override public int fetchSystemBrightness() { return 77; }
        @Override public void loading(int flag) { heard.add("loading " + flag); }
    }

    private final Lumen service = new Lumen();
    /**
     * The stub itself serves as the proxy's binder, so calls cross through the stub in the same
     * process.
     */
    private final IRKLumen lumen = new RKLumenNativeStub.Proxy(service);

    @Test
    public void callsReachTheRingWithTheirValues() throws Exception {
        lumen.attention(0.5f, 300);
        lumen.brightness(60, 2);
        lumen.setBrightness(30, 100, true);
        lumen.theme(4, 5, 6, 1);
        lumen.setAlarmSphere("wake", 9, 1000, new int[] {1, 2, 3});
        // A null array is expected to arrive as an empty one, shown as [] in heard.
        lumen.setAlarmSphere("none", 1, 2, null);
        lumen.hibernate();
        lumen.loading(3);
        lumen.debugSwitcher(true);
        lumen.debugSwitcher(false);
        lumen.debugTransact("rainbow");
        assertEquals(Arrays.asList("attention 0.5 300", "brightness 60 2", "set brightness 30 100 true",
                "theme 4 5 6 1", "alarm wake 9 1000 [1, 2, 3]", "alarm none 1 2 []", "hibernate", "loading 3",
                "debug true", "debug false", "debug mode rainbow"), service.heard);
        assertEquals(42, lumen.fetchTheme(2));
        assertEquals(77, lumen.fetchSystemBrightness());
    }

    @Test
    public void getRgbPacksTheTableAndClampsTheLevel() {
        assertEquals(0xF0FFFA, lumen.getRgb(0, 0));
        // Level -4 has to give the same result as level 0, so a level below 0 is treated as 0.
        assertEquals(lumen.getRgb(3, 0), lumen.getRgb(3, -4));
        assertEquals(0xF5FFFF, lumen.getRgb(0, 7));
        // Size 6 is expected to return 0 rather than throw.
        assertEquals(0, lumen.getRgb(6, 1));
    }

    @Test
    public void alarmCountBeyondTheParcelIsRefused() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Builds by hand the parcel for code 101, the alarm-sphere call: a string and four ints,
        // where the array count the stub reads claims more elements than the parcel holds.
        data.writeInterfaceToken(RKLumenNativeStub.DESCRIPTOR);
        data.writeString("wake");
        data.writeInt(1);
        data.writeInt(2);
        data.writeInt(1000);
        data.writeInt(5);
        service.transact(101, data, reply, 0);
        // The stub reports the refusal in the reply, and readException rethrows it here as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, reply::readException);
        // The count is checked before setAlarmSphere runs, so nothing reaches Lumen.
        assertEquals(0, service.heard.size());
    }
}
