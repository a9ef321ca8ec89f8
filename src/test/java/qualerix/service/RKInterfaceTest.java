/*
 * Checks that the service wrappers fetch their binders from the incubator by name, turn calls into
 * transactions with the expected tokens and arguments, and stop handing out a proxy once the
 * binder dies. RKSystemUI and RKRemoteChannelInterface are each built from a context, a service
 * name and the incubator, and retrieveInterface must succeed before any call. The last lines cover
 * a dead binder, a null incubator and an unknown name.
 */
package qualerix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qualerix.os.IRKSystemUI;
import qualerix.service.interfaces.RKRemoteChannelInterface;
import qualerix.service.interfaces.RKSystemUI;
import qualerix.standin.StandInDevice;
import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class RKInterfaceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrappersFetchFromIncubatorAndDropDeadProxies() throws Exception {
        StandInService incubator = StandInDevice.install();
        // modalOnScreen reads its reply from code 3.
        StandInService nebula = new StandInService().on(3, (data, reply) -> {
            reply.writeNoException();
            reply.writeString("ota_okay");
        });
        StandInService channel = new StandInService();
        StandInDevice.serve("nebula", nebula);
        StandInDevice.serve("remotechannel_ws", channel);

        RKSystemUI systemUI = new RKSystemUI(context, "nebula", incubator);
        assertTrue(systemUI.retrieveInterface());
        IRKSystemUI ui = (IRKSystemUI) systemUI.asInterface();
        assertEquals("ota_okay", ui.modalOnScreen());
        ui.setEmoji(IRKSystemUI.EMOJI_NOD);
        // Code 2 carries the spine call, an int 0 and the emoji name, so EMOJI_NOD arrives as 0
        // and "nod".
        Parcel spine = nebula.last(2).data;
        spine.enforceInterface("com.qualerix.nebula");
        assertEquals(0, spine.readInt());
        assertEquals("nod", spine.readString());

        RKRemoteChannelInterface remote = new RKRemoteChannelInterface(context, "remotechannel_ws", incubator);
        assertTrue(remote.retrieveInterface());
        remote.reportToPhone("hello");
        Parcel report = channel.last(3).data;
        report.enforceInterface("com.qualerix.remotechannel.service.IRemoteChannel");
        assertEquals("hello", report.readString());

        // After the binder dies, asInterface returns null instead of a proxy to it.
        nebula.die();
        assertNull(systemUI.asInterface());
        assertFalse(new RKSystemUI(context, "nebula", null).retrieveInterface());
        // The incubator answers a name that nothing was served under with a null binder, so
        // retrieveInterface fails.
        assertFalse(new RKSystemUI(context, "missing", incubator).retrieveInterface());
    }
}
