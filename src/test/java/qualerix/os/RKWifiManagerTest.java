/*
 * Checks the Wi-Fi manager stub in both directions. Calls made through the interface from
 * asInterface reach the WifiService subclass with their arguments and return values. A callback
 * registered through it can be transacted on directly and arrives at the listener's methods.
 * WifiService records each connect and disconnect as a string and keeps the one listener it was
 * given, and Listener records each callback it receives. The test compares those records against
 * the expected order.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RKWifiManagerTest {

    /** The robot's Wi-Fi service, as it would extend the stub. */
    static class WifiService extends RKWifiManagerNativeStub {
        final List<String> heard = new ArrayList<>();
        IRKWifiManagerCallback listener;
        boolean connected;

        @Override protected void handleStartInit() { }
        @Override protected void handleWifiCheck(IBinder listener) { }
        @Override public void setWifiStatusListener(IRKWifiManagerCallback callback) { listener = callback; }
        @Override public void removeWifiStatusListener(IRKWifiManagerCallback callback) {
            // Compares binders rather than objects, since a callback that arrives through a proxy
            // can be a different wrapper for the same binder.
            if (listener != null && listener.asBinder() == callback.asBinder()) {
                listener = null;
            }
        }
        @Override public boolean isWifiConnected() { return connected; }
        @Override public boolean connect(String ssid, String passwd) {
            heard.add("connect " + ssid + " " + passwd);
            return "secret".equals(passwd);
        }
        @Override public void disconnect(boolean notify) { heard.add("disconnect " + notify); }
    }

    static class Listener extends IRKWifiManagerCallback.Stub {
        final List<String> heard = new ArrayList<>();

        @Override public void connected(boolean isConnected) { heard.add("connected " + isConnected); }
        @Override public void disconnected() { heard.add("disconnected"); }
        @Override public void passwdError() { heard.add("password error"); }
    }

    @Test
    public void clientConnectsDisconnectsAndHandsOverItsListener() throws RemoteException {
        WifiService service = new WifiService();
        IRKWifiManager wifi = RKWifiManagerNativeStub.asInterface(service);
        assertTrue(wifi.connect("home", "secret"));
        assertFalse(wifi.connect("home", "wrong"));
        wifi.disconnect(true);
        assertFalse(wifi.isWifiConnected());
        service.connected = true;
        assertTrue(wifi.isWifiConnected());
        assertEquals(Arrays.asList("connect home secret", "connect home wrong", "disconnect true"), service.heard);

        Listener listener = new Listener();
        wifi.setWifiStatusListener(listener);
        // The same object arriving shows that no proxy was put between the listener and the
        // service in this process.
        assertSame(listener, service.listener);
        // Codes FIRST_CALL_TRANSACTION through +2 map in order to connected, disconnected and
        // passwdError, as the expected list shows; each parcel carries the callback's token and an
        // int 1, which becomes connected's true.
        for (int code = IBinder.FIRST_CALL_TRANSACTION; code <= IBinder.FIRST_CALL_TRANSACTION + 2; code++) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("qualerix.os.IRKWifiManagerCallback");
            data.writeInt(1);
            service.listener.asBinder().transact(code, data, reply, 0);
            // readException throws if the callback's stub wrote one, so a failed dispatch fails
            // the test.
            reply.readException();
        }
        assertEquals(Arrays.asList("connected true", "disconnected", "password error"), listener.heard);

        // Removal matches by binder, so service.listener is cleared.
        wifi.removeWifiStatusListener(listener);
        assertNull(service.listener);
    }
}
