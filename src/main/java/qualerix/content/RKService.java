/*
 * Abstract bound service that gives clients a raw Binder and turns one custom transaction code
 * into a call to onNLPReceived with the string read from the parcel. onBind calls onInit before
 * returning the binder, so subclasses can set up state before any transaction arrives. Other codes
 * go to Binder's default handling.
 */
package qualerix.content;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public abstract class RKService extends Service {

    public final static String DESCRIPTOR = "qualerix.content.RKService";

    private final static String TAG = "RKService";
    private final static int NLP_RECEIVED_TRANSACTION = 666;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "RKService init");
        onInit();
        return mProxy;
    }

    private IBinder mProxy = new Binder() {
        @Override
        public String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case NLP_RECEIVED_TRANSACTION:
                    // Throws SecurityException unless the caller wrote DESCRIPTOR as the interface
                    // token first.
                    data.enforceInterface(DESCRIPTOR);

                    String nlp = data.readString();

                    onNLPReceived(nlp);

                    return true;

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    protected abstract void onInit();

    protected abstract void onNLPReceived(String nlp);
}
