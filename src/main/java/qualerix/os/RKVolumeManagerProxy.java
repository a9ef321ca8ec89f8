/*
 * Controls a remote volume and night-mode service through hand-built Binder transactions, each
 * prefixed with DESCRIPTOR and sent synchronously. Every method follows the same steps: return a
 * default if the binder is null, obtain two parcels, write the arguments, call transact with a
 * fixed code, check the reply for a remote exception, then recycle the parcels in finally.
 * Failures are caught and printed instead of thrown, so callers only ever see the default result:
 * nothing for setters, -1 for the volume level, and a clock-based guess for night mode.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

import java.util.Calendar;

public class RKVolumeManagerProxy implements IRKVolumeManager {

    private static final String TAG = "RKVolumeManagerProxy";
    private static final String DESCRIPTOR = "com.qualerix.settings.service.RKVolumeService";

    /**
     * Binder for every call; when it is null, each method logs and returns its default. Codes
     * used: 1 up, 2 down, 3 set level, 4 max, 5 min, 6 read level, 7 set night mode, 8 read night
     * mode.
     */
    private IBinder proxy;

    RKVolumeManagerProxy(IBinder binder) {
        proxy = binder;
    }

    public static IInterface asInterface(IBinder binder) {
        return new RKVolumeManagerProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return proxy;
    }

    @Override
    public void setStreamVolumeUp(boolean showUI) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // showUI travels as int 1 or 0, the same encoding used by every boolean argument in
            // this class.
            data.writeInt(showUI ? 1 : 0);
            proxy.transact(1, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setStreamVolumeDown(boolean showUI) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(showUI ? 1 : 0);
            proxy.transact(2, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setStreamVolumeMax(boolean showUI) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(showUI ? 1 : 0);
            proxy.transact(4, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setStreamVolumeMin(boolean showUI) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(showUI ? 1 : 0);
            proxy.transact(5, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setNightMode(boolean enable) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(enable ? 1 : 0);
            proxy.transact(7, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public boolean getNightMode() {
        // Without a binder, night is guessed from the local clock: hours 23 and 0 through 5 count
        // as night, so 22:59 gives false and 05:59 gives true.
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            return hour > 22 || hour < 6;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean enable = false;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(8, data, reply, 0);
            reply.readException();
            // Any reply value other than 1 is read as off.
            enable = reply.readInt() == 1;
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the time of day when the service can't be reached
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Returning from catch still runs finally, so the parcels are recycled on this path
            // too.
            return hour > 22 || hour < 6;
        } finally {
            data.recycle();
            reply.recycle();
        }

        return enable;
    }

    @Override
    public void setStreamVolLevel(int level, boolean showUI) {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The level goes before the showUI flag; code 3 is the only setter that sends two
            // arguments.
            data.writeInt(level);
            data.writeInt(showUI ? 1 : 0);
            proxy.transact(3, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int getStreamVolumeLevel() {
        if (proxy == null) {
            Log.w(TAG, "proxy is null");
            // -1 means no level could be read, both here and after a failed transaction below.
            return -1;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(6, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        // Reached only when the transaction threw, because the try block returns directly on
        // success.
        return -1;
    }
}
