package qualerix.pm;

import android.os.IBinder;

/**
 * Client of the package monitor service.
 */
public class RKNativePackageMonitor implements IRKPackageMonitor {
    private IBinder remote;

    /**
     * Takes null without complaint. Only asInterface turns a null binder into a null monitor.
     */
    public RKNativePackageMonitor(IBinder remote) {
        this.remote = remote;
    }

    /**
     * No binder, no monitor: null tells RKPackageManager that the lookup failed.
     */
    public static IRKPackageMonitor asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        return new RKNativePackageMonitor(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
