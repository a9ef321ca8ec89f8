/*
 * Binder callback that carries Wi-Fi status to a listener: connected with a result flag,
 * disconnected, or a password error. The sending side wraps the remote binder in Stub.Proxy, which
 * marshals each call into a parcel tagged with a transaction code. The receiving side subclasses
 * Stub, whose onTransact unpacks the parcel and calls the matching method.
 */
package qualerix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRKWifiManagerCallback extends IInterface {

    void connected(boolean isConnected) throws RemoteException;

    void disconnected() throws RemoteException;

    void passwdError() throws RemoteException;

    /**
     * Abstract receiving side; subclasses implement the three callbacks, and asInterface chooses
     * between the local object and a Proxy.
     */
    abstract class Stub extends Binder implements IRKWifiManagerCallback {
        private static final String DESCRIPTOR = "qualerix.os.IRKWifiManagerCallback";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION and must stay identical in Proxy and
         * onTransact, because the number alone selects the method.
         */
        static final int TRANSACTION_connected = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disconnected = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_passwdError = IBinder.FIRST_CALL_TRANSACTION+2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object when the
            // binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself for an in-process stub. Otherwise
         * it returns a Proxy that forwards calls across processes.
         */
        public static IRKWifiManagerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface instanceof IRKWifiManagerCallback) {
                    return (IRKWifiManagerCallback) iface;
                } else {
                    return new IRKWifiManagerCallback.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_connected:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as true; Proxy only ever writes 1 or 0.
                    boolean isConnected = (0 != data.readInt());
                    connected(isConnected);
                    // The no-exception header is needed because Proxy calls readException on every
                    // reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnected:
                    data.enforceInterface(DESCRIPTOR);
                    disconnected();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_passwdError:
                    data.enforceInterface(DESCRIPTOR);
                    passwdError();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender-side wrapper; every call uses flags 0, so it is synchronous and the caller blocks
         * until the listener returns.
         */
        private static class Proxy implements IRKWifiManagerCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void connected(boolean isConnected) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving side checks this token with enforceInterface, and a mismatched
                    // descriptor makes that check throw.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(isConnected ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_connected, data, reply, 0);
                    // Rethrows any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void passwdError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_passwdError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
