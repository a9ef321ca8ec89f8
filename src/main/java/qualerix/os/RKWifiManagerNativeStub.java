/*
 * Implements both ends of a Binder channel for a Wi-Fi manager interface. The abstract stub runs
 * in the serving process: onTransact checks each incoming parcel's interface token, reads the
 * arguments, calls the matching IRKWifiManager method or abstract handler, and writes a
 * no-exception header plus any int result. The nested Proxy runs on the calling side and writes
 * the same transaction codes with the same argument order. The two sides only work together while
 * codes and parcel layouts agree. asInterface chooses between the in-process stub and a Proxy.
 */
package qualerix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public abstract class RKWifiManagerNativeStub extends Binder implements IRKWifiManager{
    private static final String TAG = "RKWifiManagerNativeStub";

    public static final String DESCRIPTOR = "com.qualerix.wifi.RKWifiManagerService";

    /**
     * Each code is an offset from FIRST_CALL_TRANSACTION, which is 1, so TRANSACT_CONNECT_WIFI
     * travels as 4; renumbering these breaks callers built against the old values.
     */
    private static final int TRANSACT_START_INIT = FIRST_CALL_TRANSACTION + 0;
    private static final int TRANSACT_CHECK_WIFI = FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACT_IS_WIFI_CONNECTED = FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACT_CONNECT_WIFI = FIRST_CALL_TRANSACTION + 3;
    private static final int TRANSACT_DISCONNECT_WIFI = FIRST_CALL_TRANSACTION + 4;
    private static final int TRANSACT_SET_WIFI_CHANGE_LISTENER = FIRST_CALL_TRANSACTION + 5;
    private static final int TRANSACT_REMOVE_WIFI_CHANGE_LISTENER = FIRST_CALL_TRANSACTION + 6;
    /**
     * Returns null for a null binder. When the binder reports a local interface under DESCRIPTOR,
     * the object is returned directly so calls skip parceling. Otherwise the binder is wrapped in
     * a Proxy that marshals every call.
     */
    public static IRKWifiManager asInterface(IBinder obj){
        if(obj == null){
            return null;
        }
        IInterface iin =
                obj.queryLocalInterface(DESCRIPTOR);
        if(iin != null){
            return (RKWifiManagerNativeStub)iin;
        }
        return new RKWifiManagerNativeStub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Reports DESCRIPTOR as the binder's interface name, the same token that enforceInterface
     * checks on every incoming call.
     */
    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    /**
     * Every case calls enforceInterface before reading arguments, which consumes the token the
     * proxy wrote first and throws if it does not match. Returning true marks the code as handled.
     * Unknown codes fall through to super, which still answers the framework's own system
     * transactions.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code){
            case TRANSACT_START_INIT:{
                Log.i(TAG, "onTransactStartInit...");
                data.enforceInterface(DESCRIPTOR);
                handleStartInit();
                reply.writeNoException();
                return true;
            }
            case TRANSACT_CHECK_WIFI: {
                Log.i(TAG, "onTransactCheckWifi...");
                data.enforceInterface(DESCRIPTOR);
                // The listener is passed on as a raw binder rather than converted to a callback,
                // so interpreting it is left to the subclass.
                IBinder listener = data.readStrongBinder();
                handleWifiCheck(listener);
                reply.writeNoException();
                return true;
            }

            case TRANSACT_IS_WIFI_CONNECTED: {
                Log.i(TAG, "onTransactIsWifiConnected...");
                data.enforceInterface(DESCRIPTOR);
                boolean success = isWifiConnected();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false, which Proxy reads
                // back by comparing with 1.
                reply.writeInt(success ? 1 : 0);
                return true;
            }

            case TRANSACT_CONNECT_WIFI: {
                Log.i(TAG, "onTransactiConnectWifi...");
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy.connect writes them, ssid then password;
                // swapping either side would mix the two up.
                String ssid = data.readString();
                String password = data.readString();
                boolean success = connect(ssid, password);
                reply.writeNoException();
                reply.writeInt(success ? 1 : 0);
                return true;
            }

            case TRANSACT_DISCONNECT_WIFI: {
                Log.i(TAG, "onDisconnectWifi...");
                data.enforceInterface(DESCRIPTOR);
                // Only the value 1 means true; for example, a 0 or any other int gives
                // disconnect(false).
                disconnect(data.readInt() == 1);
                reply.writeNoException();
                return true;
            }

            case TRANSACT_SET_WIFI_CHANGE_LISTENER:{
                Log.i(TAG,"onSetWifiChangeListener");
                data.enforceInterface(DESCRIPTOR);
                IBinder listener = data.readStrongBinder();
                // The raw binder is turned into a callback object before it reaches the
                // implementation, so the implementation can call back into the client.
                setWifiStatusListener(IRKWifiManagerCallback.Stub.asInterface(listener));
                reply.writeNoException();
                return true;
            }
            case TRANSACT_REMOVE_WIFI_CHANGE_LISTENER:{
                Log.i(TAG,"onRemoveWifiChangeListener");
                data.enforceInterface(DESCRIPTOR);
                IBinder listener = data.readStrongBinder();
                removeWifiStatusListener(IRKWifiManagerCallback.Stub.asInterface(listener));
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
    /**
     * These two handlers serve the start-init and check-wifi codes; the other codes dispatch to
     * IRKWifiManager methods that the subclass must also supply.
     */
    protected abstract void handleStartInit();
    protected abstract void handleWifiCheck(final IBinder listener);

    /**
     * Each method obtains two parcels, writes the token and then its arguments, and makes a
     * blocking call with flags 0. It reads the exception header before any result and recycles
     * both parcels in finally. All exceptions, including those rethrown by readException, are
     * caught and printed, so a failed call returns false or simply returns.
     */
    public static class Proxy implements IRKWifiManager{
        IBinder binder;
        public Proxy(IBinder binder){
            this.binder = binder;
        }
        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public boolean connect(String ssid, String password) {
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(ssid);
                data.writeString(password);
                binder.transact(TRANSACT_CONNECT_WIFI, data, reply, 0);
                // readException must come before readInt, because the stub writes the exception
                // header ahead of the result.
                reply.readException();
                // Any reply other than 1 counts as not connected.
                success = reply.readInt() == 1;
            } catch (Exception e){
                e.printStackTrace();
                success = false;
            } finally {
                // Recycling in finally returns both parcels to the pool even when transact or
                // readException throws.
                data.recycle();
                reply.recycle();
            }
            return success;
        }

        @Override
        public void disconnect(boolean removeNetwork) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Encoded as 1 or 0 to match the stub's check of readInt() == 1.
                data.writeInt(removeNetwork ? 1 : 0);
                binder.transact(TRANSACT_DISCONNECT_WIFI, data, reply, 0);
                reply.readException();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public boolean isWifiConnected() {
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACT_IS_WIFI_CONNECTED, data, reply, 0);
                reply.readException();
                // Same 1-or-0 encoding the stub writes for isWifiConnected.
                success = reply.readInt() == 1;
            } catch (Exception e){
                e.printStackTrace();
                success = false;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return success;
        }

        @Override
        public void removeWifiStatusListener(IRKWifiManagerCallback callback) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null callback is sent as a null binder instead of calling asBinder on null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                binder.transact(TRANSACT_REMOVE_WIFI_CHANGE_LISTENER, data, reply, 0);
                reply.readException();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public void setWifiStatusListener(IRKWifiManagerCallback callback) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The same null handling as in removeWifiStatusListener, so clearing with null
                // does not throw locally.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                binder.transact(TRANSACT_SET_WIFI_CHANGE_LISTENER, data, reply, 0);
                reply.readException();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
    }
}
