/*
 * Gets the package monitor from the service manager under the name rkpm, wraps it with
 * RKNativePackageMonitor and keeps it until a death notice clears it.
 */
package qualerix.service.interfaces;

import android.content.Context;
import android.os.ServiceManager;

import qualerix.pm.IRKPackageMonitor;
import qualerix.pm.RKNativePackageMonitor;
import qualerix.service.RKInterface;

public class RKPackageManager extends RKInterface
        implements RKInterface.RKInterfaceDeathListener {

    private IRKPackageMonitor mRKPackageMonitor = null;

    public RKPackageManager(Context ctx) {
        super(ctx);
    }

    @Override
    public Object asInterface() {
        return mRKPackageMonitor;
    }

    @Override
    public void onProxyDeath() {
        mRKPackageMonitor = null;
    }

    @Override
    public boolean retrieveInterface() {
        // This lookup goes straight to the service manager, not to an incubator; a null result
        // leaves the field null and returns false.
        mRKPackageMonitor = RKNativePackageMonitor.asInterface(
                ServiceManager.getService("rkpm"));
        if (mRKPackageMonitor != null) {
            registerDeathListener(mRKPackageMonitor.asBinder(), this);
            return true;
        }
        return false;
    }

}
