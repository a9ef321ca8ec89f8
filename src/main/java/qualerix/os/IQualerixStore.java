/*
 * Marker binder interface that declares no methods beyond asBinder from IInterface.
 */
package qualerix.os;

import android.os.IInterface;

public interface IQualerixStore extends IInterface {
}
