/*
 * Binder contract mapping an ASR request and an IP to an NLP result string, plus local cache
 * setup.
 */
package qualerix.os;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRKnlpStub extends IInterface {
    String ASRToNLP(String req, String ip) throws RemoteException;
    void initLocalCache() throws RemoteException;
}
