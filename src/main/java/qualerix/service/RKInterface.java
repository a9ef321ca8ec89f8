package qualerix.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import qualerix.service.util.RemoteServiceHelper;

/**
 * Base of the wrappers that fetch one service from the incubator. A subclass keeps its own proxy:
 * retrieveInterface fills it, asInterface hands it out, and onProxyDeath clears it.
 */
public abstract class RKInterface {

    private static final String TAG = "RKInterface";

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
        // Any exception, not only RemoteException, is logged and turned into null, so callers test
        // the result for null.
        try {
            return RemoteServiceHelper.getServiceFromIncubator(incubator, who);
        } catch (Exception e) {
            Log.e(TAG, "get service " + who + " from incubator failed", e);
            return null;
        }
    }

    protected void registerDeathListener(IBinder binder, final RKInterfaceDeathListener listener) {
        try {
            // The listener runs once the binder dies. binderDied arrives on a binder thread, not
            // the main thread.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Every subclass's onProxyDeath must expect to run off the main thread.
                    listener.onProxyDeath();
                }
            }, 0);
        } catch (RemoteException e) {
            // Already dead: the listener is told at once.
            listener.onProxyDeath();
        }
    }
}
