/*
 * Package monitor binder interface; adds no methods to IInterface.
 */
package qualerix.pm;

import android.os.IInterface;

public interface IRKPackageMonitor extends IInterface {
}
