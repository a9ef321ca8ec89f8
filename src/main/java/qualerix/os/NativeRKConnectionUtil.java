package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client of a system service that RemoteServiceHelper hands out by name; it calls no method.
 */
public class NativeRKConnectionUtil implements IInterface {
    IBinder remote;
    public NativeRKConnectionUtil(IBinder remote){
        this.remote = remote;
    }
    /**
     * Wraps whatever binder it is given, null included, with no descriptor check.
     */
    public static IInterface asInterface(IBinder iBinder){
        return new NativeRKConnectionUtil(iBinder);
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
}
