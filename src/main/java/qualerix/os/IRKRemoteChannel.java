/*
 * Marker binder interface with no methods of its own besides asBinder.
 */
package qualerix.os;

import android.os.IInterface;

public interface IRKRemoteChannel extends IInterface {
}
