/*
 * Resolves service names to typed binder interfaces from two sources. Names in remoteServices are
 * requested from an incubator binder, which the constructor gets from the android bridge; names in
 * systemServiceNameMap are looked up in ServiceManager under a mapped name. The constructor
 * reflects each listed class's static asInterface(IBinder) into servicesProxy. getService fetches
 * a binder, links a BinderDeathHandler, wraps the binder through that method and caches the result
 * until the binder dies. instance() builds the shared helper on first use.
 */
package qualerix.service.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

import qualerix.os.IR2TTS;
import qualerix.os.IRKGeneralSettings;
import qualerix.os.IRKIdleService;
import qualerix.os.IRKUpdateService;
import qualerix.os.NativeRKAccountManager;
import qualerix.os.NativeRKAndroidBridge;
import qualerix.os.NativeRKConnectionUtil;
import qualerix.os.NativeRKPowerManager;
import qualerix.os.RKExecutorNativeStub;
import qualerix.os.RKLumenNativeStub;
import qualerix.os.RKRemoteChannelProxy;
import qualerix.os.RKSettingsProxy;
import qualerix.os.RKSystemUIProxy;
import qualerix.os.RKVolumeManagerProxy;
import qualerix.os.RKWifiManagerNativeStub;
import qualerix.os.RKnlpStubProxy;
import qualerix.os.QualerixStoreProxy;
import qualerix.pm.RKNativePackageMonitor;
import qualerix.service.RKRedqueen;

/**
 * Qualerix Remote of local(system) service helper
 */
public class RemoteServiceHelper {
    private static final String TAG = "RemoteServiceHelper";

    /**
     * The incubator must accept this interface token and treat transaction code
     * FIRST_CALL_TRANSACTION + 1 as a by-name lookup, as getServiceFromIncubator sends it.
     */
    private static final String INCUBATOR_DESCRIPTOR = "com.qualerix.RKIncubatorService";
    private static final int INCUBATOR_GET_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * Service name define
     */
    public static final String TTS_SERVICE                  = "tts";
    public static final String CV_SERVICE                   = "cv";
    public static final String EXECUTOR_SERVICE             = "executor";
    public static final String RK_WIFI_SERVICE              = "wifi";
    public static final String LUMEN_SERVICE                = "lumen";
    public static final String NEBULA_SERVICE               = "nebula";
    public static final String RK_ANDROID_BRIDGE            = "bridge";
    public static final String RK_POWER_MANAGER             = "rkpm";
    public static final String RK_ACCOUNT                   = "rk_account";
    public static final String RK_SETTINGS                  = "rk_settings";
    public static final String RK_GEN_SETTINGS              = "rk_gen_settings";
    public static final String RK_VOLUME                    = "rkvolume";
    public static final String RK_UPDATE                    = "rk_update";
    public static final String RK_NLP_STUB                  = "rknlpstub";
    public static final String CONNECTION_SERVICE           = "rk_connection";
    public static final String RK_REMOTE_CHANNEL            = "remotechannel_ws";
    public static final String RK_PACKAGE_MANAGER           = "rk_package_manager";
    public static final String RK_IDLE_SERVICE              = "RK_IDLE_SERVICE";
    public static final String QUALERIX_STORE                  = "rokidstore";


    private static final String RKANDROID_BRIDGE_SERVICE = "droid_bridge";
    /**
     * Read by index in step with _systemServiceNames, so entry i is the ServiceManager name for
     * system name i; for example RK_POWER_MANAGER, at index 1, resolves to "rk_powermanager".
     */
    private static final String[] _namesForServiceManager = {
            // bridge
            RKANDROID_BRIDGE_SERVICE,
            // rkpm
            "rk_powermanager",
            // account
            "rk_account",
            // settings
            "rk_settings",
            // connection
            "rk_connection",
            "rkpm"
    };


    /**
     * Remote service names
     */
    private static final String[] _remoteServiceNames = {
            TTS_SERVICE,
            CV_SERVICE,
            EXECUTOR_SERVICE,
            RK_WIFI_SERVICE,
            LUMEN_SERVICE,
            NEBULA_SERVICE,
            RK_SETTINGS,
            RK_VOLUME,
            RK_NLP_STUB,
            RK_UPDATE,
            RK_REMOTE_CHANNEL,
            RK_IDLE_SERVICE,
            QUALERIX_STORE,
    };


    /**
     * Paired by index with _remoteServiceNames; the constructor loops over the names' length, so
     * both arrays must keep the same order and at least as many classes as names.
     */
    private static final Class<?>[] _remoteServiceClasses = {
            IR2TTS.Stub.class,
            RKRedqueen.Stub.class,
            RKExecutorNativeStub.class,
            RKWifiManagerNativeStub.class,
            RKLumenNativeStub.class,
            RKSystemUIProxy.class,
            RKSettingsProxy.class,
            RKVolumeManagerProxy.class,
            RKnlpStubProxy.class,
            IRKUpdateService.Stub.class,
            RKRemoteChannelProxy.class,
            IRKIdleService.Stub.class,
            QualerixStoreProxy.class,
    };

    /**
     * Local service names mapping list
     */
    private static final String[] _systemServiceNames = {
            RK_ANDROID_BRIDGE,
            RK_POWER_MANAGER,
            RK_ACCOUNT,
            RK_GEN_SETTINGS,
            CONNECTION_SERVICE,
            RK_PACKAGE_MANAGER,
    };


    /**
     * Paired by index with _systemServiceNames the same way, with _namesForServiceManager as a
     * third parallel array.
     */
    private static final Class<?>[] _systemServiceClasses = {
            NativeRKAndroidBridge.class,
            NativeRKPowerManager.class,
            NativeRKAccountManager.class,
            IRKGeneralSettings.Stub.class,
            NativeRKConnectionUtil.class,
            RKNativePackageMonitor.class,
    };

    /**
     * Set by the first instance() call whose construction succeeds, then reused.
     */
    private static RemoteServiceHelper _instance;

    /**
     * Remote services list
     */
    private HashSet<String> remoteServices;

    /**
     * Local services list
     *
     * key: comm service name
     * value: name registered in ServiceManager
     */
    private HashMap<String, String> systemServiceNameMap;

    /**
     * Interfaces already built by getService, keyed by service name; every access synchronizes on
     * the map itself, and BinderDeathHandler removes an entry when its binder dies.
     */
    private HashMap<String, IInterface> servicesCache;

    /**
     * The static asInterface method for each enabled name, invoked with a null receiver; a name
     * without an entry is never resolved.
     */
    private HashMap<String, Method> servicesProxy;
    /**
     * Binder of the incubator, fixed at construction and used for every remote-service lookup.
     */
    private IBinder incubator;

    /**
     * private Construct function
     */
    private RemoteServiceHelper() throws RemoteException {
        remoteServices = new HashSet<>();
        servicesProxy = new HashMap<>();
        servicesCache = new HashMap<>();
        systemServiceNameMap = new HashMap<>();

        // The bridge is read straight from ServiceManager, since servicesProxy is still empty here
        // and getService could not wrap it yet; a RemoteException from retrieveIncubator aborts
        // construction and makes instance() return null.
        IBinder bridge = ServiceManager.getService(RKANDROID_BRIDGE_SERVICE);
        incubator = NativeRKAndroidBridge.asInterface(bridge).retrieveIncubator();

        for (int i = 0; i < _remoteServiceNames.length; i ++) {
            Class<?> clazz = _remoteServiceClasses[i];
            Method method;
            // A class without asInterface keeps its name out of both remoteServices and
            // servicesProxy, so getService later logs that name as not found.
            try {
                method = clazz.getMethod("asInterface", IBinder.class);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "class " + clazz.getName() + " have no asInterface method, remote service " + _remoteServiceNames[i] + " disabled");
                continue;
            }

            servicesProxy.put(_remoteServiceNames[i], method);
            remoteServices.add(_remoteServiceNames[i]);
        }

        for (int i = 0; i < _systemServiceNames.length; i ++) {
            Class<?> clazz = _systemServiceClasses[i];
            Method method;
            try {
                method = clazz.getMethod("asInterface", IBinder.class);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "class " + clazz.getName() + " have no asInterface method, system service " + _systemServiceNames[i] + " disabled");
                continue;
            }

            // System names go to systemServiceNameMap rather than remoteServices, which is what
            // routes getService to ServiceManager for them.
            servicesProxy.put(_systemServiceNames[i], method);
            systemServiceNameMap.put(_systemServiceNames[i], _namesForServiceManager[i]);
        }

    }

    /**
     * Evicts the cached interface for one name when that binder dies, so the next getService call
     * fetches a new binder, then forwards the death to the caller's recipient if there is one.
     */
    private class BinderDeathHandler implements IBinder.DeathRecipient{

        private String who;

        private IBinder.DeathRecipient superCallback;

        public BinderDeathHandler(String who, IBinder.DeathRecipient callback) {
            this.who = who;
            this.superCallback = callback;
        }

        @Override
        public void binderDied() {
            synchronized (servicesCache) {
                servicesCache.remove(who);
            }

            if (superCallback != null)
                superCallback.binderDied();
        }
    }

    /**
     * Asks the incubator for the binder registered under name; RKInterface sends the same lookup.
     */
    public static IBinder getServiceFromIncubator(IBinder incubator, String name) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            // The request is the interface token followed by the name; readException rethrows an
            // exception reported by the incubator before the binder is read, and the returned
            // binder may be null.
            _data.writeInterfaceToken(INCUBATOR_DESCRIPTOR);
            _data.writeString(name);
            incubator.transact(INCUBATOR_GET_SERVICE_TRANSACTION, _data, _reply, 0);
            _reply.readException();
            return _reply.readStrongBinder();
        } finally {
            _data.recycle();
            _reply.recycle();
        }
    }

    /**
     * Returns null on a transaction failure or an empty reply. Both parcels are recycled on every
     * path.
     */
    private IBinder getServiceByIncubator(String name) {
        try {
            return getServiceFromIncubator(incubator, name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed construction stores nothing, so the next call tries again.
     */
    public static RemoteServiceHelper instance() {
        if (_instance == null) {
            try {
                _instance = new RemoteServiceHelper();
            } catch (RemoteException e) {
                return null;
            }
        }
        return _instance;
    }

    /**
     * Uses the cache, since no death recipient is passed.
     */
    public IInterface getService(String name) {
        return getService(name, null);
    }

    public IInterface getService(String name, IBinder.DeathRecipient death) {
        IInterface stub;
        IBinder binder = null;

        // A caller's death recipient must be linked to a binder, so a cached stub is skipped in
        // that case and a fresh binder is fetched.
        if (death == null) {
            synchronized (servicesCache) {
                stub = servicesCache.get(name);
            }
            if (stub != null)
                return stub;
        }

        // Remote names take precedence; for example "rkpm" is not in remoteServices, so it maps to
        // "rk_powermanager" and is fetched from ServiceManager.
        if (remoteServices.contains(name)) {
            binder = getServiceByIncubator(name);
        } else {
            String serverName = systemServiceNameMap.get(name);
            if (serverName != null) {
                binder = ServiceManager.getService(serverName);
            } else {
                Log.e(TAG, "service " + name + " not found");
                binder = null;
            }
        }

        try {
            // Either kind of binder is linked before it is used, so its death always clears the
            // cache entry even when death is null; a binder that is already dead counts as none.
            if (binder != null)
                binder.linkToDeath(new BinderDeathHandler(name, death), 0);
        } catch (RemoteException e) {
            binder = null;
        }

        stub = null;
        if (binder != null) {
            // method is present here because a binder is only fetched for names the constructor
            // gave a proxy; a reflective failure leaves stub null, and null is returned.
            Method method = servicesProxy.get(name);
            try {
                stub = (IInterface) method.invoke(null, binder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (stub != null) {
            synchronized (servicesCache) {
                // If another thread cached an entry in the meantime, that entry is kept, though
                // this call still returns its own stub.
                if (servicesCache.get(name) == null)
                    servicesCache.put(name, stub);
            }
        }
        return stub;
    }

}
