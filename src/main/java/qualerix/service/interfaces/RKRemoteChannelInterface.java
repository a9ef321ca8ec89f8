/*
 * Holds a raw binder to a remote channel service, fetched from the incubator under who, and sends
 * messages to it through hand-built transactions. asInterface returns this object rather than the
 * binder, so callers use reportToPhone. retrieveInterface must succeed first, or each report is
 * dropped with a log line.
 */
package qualerix.service.interfaces;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import qualerix.service.RKInterface;

public class RKRemoteChannelInterface extends RKInterface implements RKInterface.RKInterfaceDeathListener {

    private static final String TAG = "RKRemoteChannelInterface";
    private IBinder proxy;
    private IBinder incubator;
    private String who;

    public RKRemoteChannelInterface(Context ctx, String who, IBinder incubator) {
        super(ctx);
        this.who = who;
        this.incubator = incubator;
        this.proxy = null;
    }

    @Override
    public Object asInterface() {
        return this;
    }

    @Override
    public void onProxyDeath() {
        proxy = null;
    }

    /**
     * Writes the interface token and then the message, and sends code 3 with flags 0, so the call
     * waits for the reply and reads back any remote exception. Every failure is only printed,
     * never thrown, so the caller gets no error signal.
     */
    public void reportToPhone(String message) {
        if (null == proxy) {
            Log.e(TAG, "proxy is null!");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.qualerix.remotechannel.service.IRemoteChannel");
            data.writeString(message);
            proxy.transact(3, data, reply, 0);
            reply.readException();
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Both parcels come from the shared pool and go back in finally, whether the call
            // worked or not.
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public boolean retrieveInterface() {
        if (incubator == null) {
            Log.e(TAG, "incubator is null!");
            return false;
        }

        // The field is overwritten even when the lookup fails, so a failed retry leaves proxy
        // null.
        proxy = getServiceRecordFromIncubator(who, incubator);
        if (proxy == null) {
            Log.e(TAG, "retrieve rkupdate proxy failed");
            return false;
        }
        registerDeathListener(proxy, this);
        return true;
    }
}
