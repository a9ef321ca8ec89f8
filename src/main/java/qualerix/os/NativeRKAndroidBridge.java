/*
 * Wraps a binder to the bridge service and turns its one call into a transaction that returns the
 * incubator binder. asInterface wraps whatever it is given, null included; a missing binder is
 * caught only when retrieveIncubator runs.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of the Android bridge service ("droid_bridge"), which hands out the incubator that
 * remote services are looked up through.
 */
public class NativeRKAndroidBridge implements IInterface {
    public static final String DESCRIPTOR = "com.qualerix.RKAndroidBridge";
    public static final int TRANSACT_RETRIEVE_INCUBATOR = IBinder.FIRST_CALL_TRANSACTION;

    private IBinder remote;

    public NativeRKAndroidBridge(IBinder remote) {
        this.remote = remote;
    }

    public static NativeRKAndroidBridge asInterface(IBinder iBinder) {
        return new NativeRKAndroidBridge(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public IBinder retrieveIncubator() throws RemoteException {
        // A missing service surfaces as a RemoteException rather than a NullPointerException.
        if (remote == null) {
            throw new RemoteException("bridge service not found");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(TRANSACT_RETRIEVE_INCUBATOR, data, reply, 0);
            // Rethrows any exception the service wrote into the reply header before the binder is
            // read.
            reply.readException();
            return reply.readStrongBinder();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            data.recycle();
            reply.recycle();
        }
    }
}
