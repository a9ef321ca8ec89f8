/*
 * Checks RKSettingsProxy against StandInService. It covers the transaction code each call uses,
 * how replies become return values and what each call returns without a binder. It also covers how
 * the bluetooth state and track replies are laid out, and how a registered bluetooth listener
 * receives service notifications on the main thread. Handlers are set per code with on, and a
 * later on for the same code replaces the earlier one. Sent calls are examined through last and
 * calls. The service and proxy are fields, so JUnit gives each test its own and calls never
 * carries over from another test.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class RKSettingsProxyTest {

    /**
     * Interface token the test writes on each notification it sends to the registered client
     * binder.
     */
    private static final String BT_CLIENT = "com.qualerix.rksettings.btclient";

    private final StandInService service = new StandInService();
    private final IRKSettings settings = (IRKSettings) RKSettingsProxy.asInterface(service);

    /**
     * Builds a handler whose reply is the no-exception header followed by the given ints in order;
     * for example, ints(10, 12) answers 10 then 12.
     */
    private static StandInService.Answer ints(int... values) {
        return (data, reply) -> {
            reply.writeNoException();
            for (int value : values) {
                reply.writeInt(value);
            }
        };
    }

    @Test
    public void queriesReadRepliesAndCommandsReachService() {
        service.on(4, (data, reply) -> { reply.writeNoException(); reply.writeString("zh-CN"); })
                .on(24, ints(3)).on(19, ints(2));
        assertEquals("zh-CN", settings.getLanguage());
        assertEquals(3, settings.getIdleType());
        // Code 19 answering 2 reads as false, and after the handler is replaced, 1 reads as true.
        assertFalse(settings.isWifiDisconnectedInUse());
        service.on(19, ints(1));
        assertTrue(settings.isWifiDisconnectedInUse());

        settings.disconnectWifi();
        settings.checkPowerOnBoot();
        // The two commands have to arrive on codes 20 and 21, with code 20 sent one-way.
        assertEquals(IBinder.FLAG_ONEWAY, service.last(20).flags);
        assertNotNull(service.last(21));
    }

    @Test
    public void withoutBinderEachReturnsItsFallback() {
        // asInterface accepts null and still returns a proxy. Each call then gives its fallback
        // without throwing: null for the strings and the two bluetooth queries, 0 for env state,
        // -1 for hibernate time, false for the wifi check, and nothing for a command.
        IRKSettings none = (IRKSettings) RKSettingsProxy.asInterface(null);
        assertNull(none.getLanguage());
        assertNull(none.getMaster());
        assertEquals(0, none.getEnvState());
        assertEquals(-1, none.getHibernateTime());
        assertFalse(none.isWifiDisconnectedInUse());
        assertNull(none.bluetoothQueryBtState());
        assertNull(none.bluetoothQueryAvrcpAttr());
        none.bluetoothAvrcpPlay();
    }

    @Test
    public void avrcpControlsSendTheirCodes() {
        settings.bluetoothAvrcpPlay();
        settings.bluetoothAvrcpStop();
        settings.bluetoothAvrcpPause();
        settings.bluetoothAvrcpForward();
        settings.bluetoothAvrcpBackward();
        settings.bluetoothAvrcpVolUp();
        settings.bluetoothAvrcpVolDown();
        List<Integer> codes = new ArrayList<>();
        for (StandInService.Call call : service.calls()) {
            codes.add(call.code);
        }
        // The seven controls map to consecutive codes 30 through 36 in the order play, stop,
        // pause, forward, backward, volume up and volume down, with exactly one call each.
        assertEquals(Arrays.asList(30, 31, 32, 33, 34, 35, 36), codes);
    }

    @Test
    public void stateAndTrackQueriesReadTheirLayout() {
        // Code 41 answers the A2DP connection state as previous, then current.
        service.on(41, ints(10, 12)).on(38, (data, reply) -> {
            reply.writeNoException();
            // Track layout: a pair count, then that many key and string pairs, then a flag. Keys
            // 1, 2 and 3 fill title, artist and album whatever order they come in, and the
            // trailing 1 sets first.
            reply.writeInt(3);
            reply.writeInt(3); reply.writeString("Album");
            reply.writeInt(1); reply.writeString("Title");
            reply.writeInt(2); reply.writeString("Artist");
            reply.writeInt(1);
        });
        IRKSettings.RKBtState state = settings.bluetoothQueryBtA2dpConnState();
        assertEquals(10, state.prevState);
        assertEquals(12, state.currentState);
        IRKSettings.RKAvrcpAttr attr = settings.bluetoothQueryAvrcpAttr();
        assertEquals("Title", attr.title);
        assertEquals("Artist", attr.artist);
        assertEquals("Album", attr.album);
        assertTrue(attr.first);

        // A count of 0 gives null rather than an empty track.
        service.on(38, ints(0));
        assertNull(settings.bluetoothQueryAvrcpAttr());
        // A count of 1000 with only two ints behind it also has to give null.
        service.on(38, ints(1000, 1, 1));
        assertNull(settings.bluetoothQueryAvrcpAttr());
    }

    @Test
    public void listenerHearsServiceOnMainThread() throws Exception {
        List<String> heard = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        settings.registerBluetoothProfileStateChangeListener(new IRKSettings.RKBluetoothStateListener() {
            private void hear(String event) {
                heard.add(event);
                threads.add(Thread.currentThread());
            }
            public void onBluetoothStateChanged(int prev, int curr) { hear("state " + prev + " " + curr); }
            public void onBluetoothConnectionStateChanged(int prev, int curr) { hear("conn " + prev + " " + curr); }
            public void onBluetoothA2dpConnectionStateChanged(int prev, int curr) { hear("a2dp " + prev + " " + curr); }
            public void onBluetoothA2dpPlayStateChanged(int prev, int curr) { hear("play " + prev + " " + curr); }
            public void onBluetoothAvrcpControllerConnectionStateChanged(int prev, int curr) { hear("avrcp " + prev + " " + curr); }
            public void onBluetoothAvrcpControllerTrackChanged(boolean first, String title, String artist, String album) {
                hear("track " + first + " " + title + " / " + artist + " / " + album);
            }
        });
        // Registration goes out on code 37 with the client binder, which the test takes out so it
        // can call back as the service would.
        Parcel registered = service.last(37).data;
        registered.enforceInterface("com.qualerix.rksettings.RemoteSettingsServices");
        IBinder client = registered.readStrongBinder();

        // Notifications come from a separate thread, as binder calls from the service would, and
        // the listener must not run on that thread.
        Thread binderThread = new Thread(() -> {
            notify(client, RKSettingsProxy.TRANSACTION_NOTIFY_BT_STATE_CHANGED, 10, 12);
            // Same layout as the track query reply, but the trailing 0 makes first false.
            notify(client, RKSettingsProxy.TRANSACTION_NOTIFY_TRACK_STATE_CHANGED,
                    3, 1, "Title", 2, "Artist", 3, "Album", 0);
        });
        binderThread.start();
        binderThread.join();
        // Nothing is heard yet, because the client only posts each event to the main looper.
        assertTrue(heard.isEmpty());

        // Idling the main looper runs the posted events in arrival order, each on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("state 10 12", "track false Title / Artist / Album"), heard);
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(1));
    }

    /**
     * Writes the client token and then the values, Integers as ints and anything else cast to
     * String, and sends them one-way with no reply. Failures are rethrown as AssertionError
     * because the method declares no checked exceptions.
     */
    private static void notify(IBinder client, int code, Object... values) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(BT_CLIENT);
            for (Object value : values) {
                if (value instanceof Integer) {
                    data.writeInt((Integer) value);
                } else {
                    data.writeString((String) value);
                }
            }
            client.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            data.recycle();
        }
    }
}
