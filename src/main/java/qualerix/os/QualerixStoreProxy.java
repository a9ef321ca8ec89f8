/*
 * Wraps a raw IBinder as an IQualerixStore client; asInterface builds a new wrapper on every call,
 * and asBinder returns the same binder.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;

public class QualerixStoreProxy implements IQualerixStore {
    IBinder remote;
    public QualerixStoreProxy(IBinder remote){
        this.remote = remote;
    }
    public static IInterface asInterface(IBinder iBinder){
        return new QualerixStoreProxy(iBinder);
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
}
