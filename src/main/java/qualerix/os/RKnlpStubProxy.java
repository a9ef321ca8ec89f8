/*
 * Sends requests over a raw IBinder using a hand-built parcel layout: each call writes the
 * descriptor token, then its arguments, under a fixed numeric code. ASRToNLP makes a blocking call
 * and returns the reply string. initLocalCache makes a one-way call that gets no reply. Failures
 * are logged instead of thrown.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

public class RKnlpStubProxy implements IRKnlpStub {
    private static final String TAG = "RKnlpStubProxy";
    private  IBinder mStubProxy;
    private static final String mDescriptor = "com.qualerix.RKnlpStubService";

    public static IInterface asInterface(IBinder iBinder){
        return new RKnlpStubProxy(iBinder);
    }

    public RKnlpStubProxy(IBinder iBinder) {
        mStubProxy = iBinder;
    }

    public String ASRToNLP(String asr, String appid) {
        String rtn = null;

        // A null binder returns null at once, without touching any parcel.
        if( null == mStubProxy ) {
            Log.e( TAG, "stub proxy is empty" );
            return  rtn;
        }

        Parcel reply = Parcel.obtain();
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(mDescriptor);
            data.writeString(asr);
            data.writeString(appid);
            // Code 2 and the argument order, asr then appid, must match what the service reads;
            // null is returned if anything throws.
            mStubProxy.transact(2, data, reply, 0);
            reply.readException();
            rtn = reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return rtn;
    }

    public void initLocalCache() {
        if( null == mStubProxy ) {
            Log.e( TAG, "stub proxy is empty" );
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(mDescriptor);
            // FLAG_ONEWAY returns without waiting, so no reply parcel is passed and no remote
            // exception can be reported.
            mStubProxy.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    public IBinder asBinder() {
        return mStubProxy;
    }
}
