/*
 * Checks that RemoteServiceHelper finds services both through the incubator and directly in
 * ServiceManager, wraps each in its typed proxy, caches that proxy per name, and replaces it after
 * the binder dies. Settings is served through StandInDevice, while the power manager is added to
 * ServiceManager under "rk_powermanager". The death checks register the replacement before the old
 * binder dies, so the next lookup finds the new one.
 */
package qualerix.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;
import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qualerix.os.IRKSettings;
import qualerix.os.NativeRKPowerManager;
import qualerix.standin.StandInDevice;
import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceHelperTest {

    @Test
    public void looksUpCachesAndForgetsDeadServices() {
        StandInDevice.install();
        StandInService settings = new StandInService().on(4, (data, reply) -> {
            reply.writeNoException();
            reply.writeString("en-US");
        });
        StandInDevice.serve(RemoteServiceHelper.RK_SETTINGS, settings);
        StandInService power = new StandInService();
        ServiceManager.addService("rk_powermanager", power);

        RemoteServiceHelper helper = RemoteServiceHelper.instance();
        IRKSettings proxy = (IRKSettings) helper.getService(RemoteServiceHelper.RK_SETTINGS);
        assertEquals("en-US", proxy.getLanguage());
        assertSame(settings, proxy.asBinder());
        // A second lookup returns the cached proxy rather than a new one.
        assertSame(proxy, helper.getService(RemoteServiceHelper.RK_SETTINGS));

        IInterface pm = helper.getService(RemoteServiceHelper.RK_POWER_MANAGER);
        assertTrue(pm instanceof NativeRKPowerManager);
        assertSame(power, pm.asBinder());
        // An unknown name gives null rather than throwing.
        assertNull(helper.getService("no_such_service"));

        StandInService revived = new StandInService();
        StandInDevice.serve(RemoteServiceHelper.RK_SETTINGS, revived);
        // Killing the old binder makes the helper drop its cached proxy, so the next lookup
        // fetches the revived binder.
        settings.die();
        IInterface fresh = helper.getService(RemoteServiceHelper.RK_SETTINGS);
        assertNotSame(proxy, fresh);
        assertSame(revived, fresh.asBinder());

        boolean[] told = {false};
        // The overload with a callback also watches for death; told flips to true when power dies.
        helper.getService(RemoteServiceHelper.RK_POWER_MANAGER, () -> told[0] = true);
        StandInService restarted = new StandInService();
        ServiceManager.addService("rk_powermanager", restarted);
        power.die();
        assertTrue(told[0]);
        assertSame(restarted, helper.getService(RemoteServiceHelper.RK_POWER_MANAGER).asBinder());
    }
}
