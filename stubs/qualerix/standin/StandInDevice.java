package qualerix.standin;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qualerix.os.NativeRKAndroidBridge;

/**
 * Stand-in for the robot's service plumbing (a device, not rebuilt here): the Android bridge,
 * registered with ServiceManager as "droid_bridge", hands out the incubator, and the incubator
 * answers a lookup by name with the binder served under that name.
 */
public final class StandInDevice {

    private static final String INCUBATOR_DESCRIPTOR = "com.qualerix.RKIncubatorService";
    private static final int INCUBATOR_GET_SERVICE = IBinder.FIRST_CALL_TRANSACTION + 1;

    private static final Map<String, IBinder> served = new ConcurrentHashMap<>();

    private static final StandInService incubator = new StandInService()
            .on(INCUBATOR_GET_SERVICE, (data, reply) -> {
                data.enforceInterface(INCUBATOR_DESCRIPTOR);
                String name = data.readString();
                reply.writeNoException();
                reply.writeStrongBinder(name == null ? null : served.get(name));
            });

    private static final StandInService bridge = new StandInService()
            .on(NativeRKAndroidBridge.TRANSACT_RETRIEVE_INCUBATOR, (data, reply) -> {
                reply.writeNoException();
                reply.writeStrongBinder(incubator);
            });

    private StandInDevice() {
    }

    /** Registers the bridge with ServiceManager; the incubator stays the same for the process. */
    public static StandInService install() {
        ServiceManager.addService("droid_bridge", bridge);
        return incubator;
    }

    /** Serves binder under name through the incubator. */
    public static void serve(String name, IBinder binder) {
        served.put(name, binder);
    }
}
