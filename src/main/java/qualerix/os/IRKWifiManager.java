/*
 * Wi-Fi contract for connecting by SSID and password, disconnecting, and registering
 * IRKWifiManagerCallback listeners.
 */
package qualerix.os;

import android.os.IInterface;

public interface IRKWifiManager extends IInterface {
    void setWifiStatusListener(IRKWifiManagerCallback callback);

    void removeWifiStatusListener(IRKWifiManagerCallback callback);

    boolean isWifiConnected();

    boolean connect(String ssid, String passwd);

    void disconnect(boolean removeNetwork);
}
