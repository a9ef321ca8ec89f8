/*
 * Sends a string to a remote channel service over Binder by building the parcel by hand.
 * reportToPhone writes the service's interface token and the string, transacts with code
 * FIRST_CALL_TRANSACTION + 2, and waits for the reply. Any exception, including a remote one
 * rethrown by readException, is printed and not propagated.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

public class RKRemoteChannelProxy implements IRKRemoteChannel {

	private static final String TAG = "RKRemoteChannelProxy";
	private IBinder proxy;
	private static final String DESCRIPTOR = "com.qualerix.remotechannel.service.IRemoteChannel";
	
	public RKRemoteChannelProxy(IBinder proxy){
		this.proxy = proxy;
	}
	
	/**
	 * Creates a new wrapper on every call, with no queryLocalInterface shortcut for same-process
	 * objects.
	 */
	public static IInterface asInterface(IBinder proxy){
		return new RKRemoteChannelProxy(proxy);
	}
	
	@Override
	public IBinder asBinder() {
		return proxy;
	}

	public void reportToPhone(String data) {
		if(proxy == null){
			Log.e(TAG, "proxy is null!");
			return;
		}
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(data);
            proxy.transact(IBinder.FIRST_CALL_TRANSACTION + 2,
                    _data, _reply, 0);
            _reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _data.recycle();
            _reply.recycle();
        }
	}

}
