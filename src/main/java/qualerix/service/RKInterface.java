package qualerix.service;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base of the wrappers that fetch one service from the incubator. A subclass keeps its own proxy:
 * retrieveInterface fills it, asInterface hands it out, and onProxyDeath clears it.
 */
public abstract class RKInterface {

    private static final String TAG = "RKInterface";

    private static final String INCUBATOR_DESCRIPTOR = "com.qualerix.RKIncubatorService";
    /**
     * The same lookup that RemoteServiceHelper sends to the incubator.
     */
    private static final int INCUBATOR_GET_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

    protected Context mContext;

    public interface RKInterfaceDeathListener {
        void onProxyDeath();
    }

    public RKInterface(Context ctx) {
        mContext = ctx;
    }

    public abstract Object asInterface();

    public abstract boolean retrieveInterface();

    /**
     * Asks the incubator for the binder registered under who; null when the lookup fails.
     */
    protected IBinder getServiceRecordFromIncubator(String who, IBinder incubator) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INCUBATOR_DESCRIPTOR);
            data.writeString(who);
            incubator.transact(INCUBATOR_GET_SERVICE_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readStrongBinder();
        } catch (Exception e) {
            Log.e(TAG, "get service " + who + " from incubator failed", e);
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected void registerDeathListener(IBinder binder, final RKInterfaceDeathListener listener) {
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    listener.onProxyDeath();
                }
            }, 0);
        } catch (RemoteException e) {
            // Already dead: the listener is told at once.
            listener.onProxyDeath();
        }
    }
}
