/*
 * Defines a bound service whose binder sends custom transaction codes to abstract search,
 * device-control and scene-control methods, plus static helpers that build the matching client
 * calls. Each helper writes DESCRIPTOR as the interface token and the message, transacts, then
 * reads the exception marker and the int result; the service writes them in that same order.
 * onBind calls onInit before returning the binder.
 */
package qualerix.home;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public abstract class RKHomeBaseVirtualDeviceService extends Service {
    private static final String TAG = "RKHomeBaseVirtualDeviceService";

    private static final String DESCRIPTOR = "qualerix.home.RKHomeBaseVirtualDeviceService";

    /**
     * The service switch and the client helpers must use the same codes; a code the switch does
     * not match falls through to Binder's default handling.
     */
    private static final int CONTROL_DEVICE_TRANSACTION = 666;
    private static final int START_SEARCH_TRANSACTION = 667;
    private static final int CONTROL_DEVICES_TRANSACTION = 668;
    private static final int CONTROL_SCENES_TRANSACTION = 669;


    private IBinder mProxy = new Binder() {
        @Override
        public String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case CONTROL_DEVICES_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);

                    String message = data.readString();

                    int res = controlDevices(message);

                    // writeNoException must come before the int because the client calls
                    // readException before readInt; swapping them would make the client misread
                    // the reply.
                    reply.writeNoException();
                    reply.writeInt(res);

                    return true;
                }
                case CONTROL_SCENES_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);

                    String message = data.readString();

                    int res = controlScene(message);

                    reply.writeNoException();
                    reply.writeInt(res);

                    return true;
                }
                case START_SEARCH_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);

                    startSearch();

                    reply.writeNoException();

                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }

            // Binder's default handling answers a few standard codes and returns false for any
            // other.
            return super.onTransact(code, data, reply, flags);
        }
    };

    protected abstract void onInit();

    protected abstract int controlDevices(String message);

    protected abstract int controlScene(String message);

    protected abstract void startSearch();

    @Override
    public IBinder onBind(Intent intent) {
        onInit();
        return mProxy;
    }

    /**
     * Sends the search request synchronously (flags 0) and rethrows any exception the service
     * wrote; both parcels are recycled in finally even when transact or readException throws.
     */
    public static void StartSearch(IBinder proxy) throws RemoteException {
        Log.i(TAG, "StartSearch");

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(START_SEARCH_TRANSACTION, data, reply, 0);

            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public static int ControlDevices(IBinder proxy, String message) throws RemoteException {
        // A null proxy is reported as RemoteException, so callers handle it like any other binder
        // failure.
        if (proxy == null) {
            Log.e(TAG, "empty proxy for control device");
            throw new RemoteException("empty proxy for control device");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int res;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(message);

            proxy.transact(CONTROL_DEVICES_TRANSACTION, data, reply, 0);

            reply.readException();

            // Example: if controlDevices returns 1, the service writes 0 as the no-exception
            // marker and then 1; readException consumes the marker, so readInt yields 1.
            res = reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return res;
    }

    /**
     * Same protocol as ControlDevices but with the scene code, so the service passes the message
     * to controlScene.
     */
    public static int ControlScene(IBinder proxy, String message) throws RemoteException {
        if (proxy == null) {
            Log.e(TAG, "empty proxy for control scenes");
            throw new RemoteException("empty proxy for control scenes");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int res;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(message);

            proxy.transact(CONTROL_SCENES_TRANSACTION, data, reply, 0);

            reply.readException();

            res = reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return res;
    }
}
