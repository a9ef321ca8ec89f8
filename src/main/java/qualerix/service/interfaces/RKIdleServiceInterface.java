/*
 * Looks up the idle service binder stored under who in the incubator, wraps it as an
 * IRKIdleService and keeps it until a death notice on that binder clears it.
 */
package qualerix.service.interfaces;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import qualerix.os.IRKIdleService;
import qualerix.service.RKInterface;

public class RKIdleServiceInterface extends RKInterface implements RKInterface.RKInterfaceDeathListener {

    private static final String TAG = RKIdleServiceInterface.class.getSimpleName();
    private static final String ACTION = "com.qualerix.system.idle";
    private String who;
    private IBinder incubator;
    private IRKIdleService mRKIdleService;

    public RKIdleServiceInterface(Context ctx, String who, IBinder incubator) {
        super(ctx);
        this.who = who;
        this.incubator = incubator;
    }

    @Override
    public Object asInterface() {
        return mRKIdleService;
    }

    @Override
    public void onProxyDeath() {
        // Clearing the proxy makes asInterface return null until retrieveInterface succeeds again.
        mRKIdleService = null;
    }

    @Override
    public boolean retrieveInterface() {
        if (incubator == null) {
            Log.i(TAG, "incubator is null when retrieve interface");
            return false;
        }

        IBinder b = getServiceRecordFromIncubator(who, incubator);
        if (b == null) {
            Log.e(TAG, "retrieve rkupdate proxy failed");
            return false;
        }

        mRKIdleService = IRKIdleService.Stub.asInterface(b);
        registerDeathListener(b, this);
        return true;
    }

}
