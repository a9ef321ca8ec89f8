/*
 * Creates and binds a Lights subclass of RKHomeBaseVirtualDeviceService, then calls the class's
 * static client helpers with that binder. Each helper has to reach the matching override and bring
 * back its return value: 1 for devices, 2 for scene. The heard list shows that onInit ran at
 * create and that the calls arrived in order. A null binder makes both value-returning helpers
 * throw RemoteException.
 */
package qualerix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RKHomeBaseVirtualDeviceServiceTest {

    /** A robot app's virtual device service. */
    public static class Lights extends RKHomeBaseVirtualDeviceService {
        final List<String> heard = new ArrayList<>();

        @Override protected void onInit() { heard.add("init"); }
        @Override protected int controlDevices(String message) { heard.add("devices " + message); return 1; }
        @Override protected int controlScene(String message) { heard.add("scene " + message); return 2; }
        @Override protected void startSearch() { heard.add("search"); }
    }

    @Test
    public void clientCallsReachTheDeviceService() throws RemoteException {
        Lights service = Robolectric.buildService(Lights.class).create().get();
        IBinder binder = service.onBind(new Intent());
        assertEquals(1, RKHomeBaseVirtualDeviceService.ControlDevices(binder, "lamp on"));
        assertEquals(2, RKHomeBaseVirtualDeviceService.ControlScene(binder, "evening"));
        // StartSearch returns nothing, so only the heard list shows that it arrived.
        RKHomeBaseVirtualDeviceService.StartSearch(binder);
        assertEquals(List.of("init", "devices lamp on", "scene evening", "search"), service.heard);

        assertThrows(RemoteException.class, () -> RKHomeBaseVirtualDeviceService.ControlDevices(null, "lamp on"));
        assertThrows(RemoteException.class, () -> RKHomeBaseVirtualDeviceService.ControlScene(null, "evening"));
    }
}
