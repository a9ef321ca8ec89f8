/*
 * Settings contract exposing the device master, environment state, language and region, idle and
 * hibernate values, Wi-Fi and boot utilities, and Bluetooth AVRCP controls with state queries.
 * Callers can read profile states in two ways. They can poll the bluetoothQuery methods, which
 * return a previous/current pair, or register an RKBluetoothStateListener that receives the same
 * pairs as callbacks.
 */
package qualerix.os;

import android.os.IInterface;

public interface IRKSettings extends IInterface {

    String getMaster();

    int getEnvState();

    String getLanguage();

    String getRegion();

    //////////////////////////////////////////////////////////////////////////////////////
    // idle type
    //
    int getIdleType();

    //////////////////////////////////////////////////////////////////////////////////////
    // hibernate time
    //
    int getHibernateTime();

    //////////////////////////////////////////////////////////////////////////////////////
    // wifi disconnected in use
    //
    boolean isWifiDisconnectedInUse();

    void disconnectWifi();

    //////////////////////////////////////////////////////////////////////////////////////
    // other utility methods
    //
    String whereIsQualerix();

    void checkPowerOnBoot();

    //////////////////////////////////////////////////////////////////////////////////////
    // bluetooth
    //
    class RKBtState {
        public int prevState;
        public int currentState;
    }

    /**
     * Track metadata snapshot whose fields match the arguments of
     * onBluetoothAvrcpControllerTrackChanged, so polling bluetoothQueryAvrcpAttr and receiving the
     * callback carry the same data.
     */
    class RKAvrcpAttr {
        public boolean first;
        public String title;
        public String artist;
        public String album;
    }

    /**
     * Push counterpart of the bluetoothQuery methods; each state callback carries the same
     * prevState/currentState pair that RKBtState holds.
     */
    interface RKBluetoothStateListener {
        // bluetooth on or off
        void onBluetoothStateChanged(int prevState, int currentState);

        // bluetooth connection
        void onBluetoothConnectionStateChanged(int prevState, int currentState);

        // connection changes of a2dp profile
        void onBluetoothA2dpConnectionStateChanged(int prevState, int currentState);

        // play states of a2dp profile
        void onBluetoothA2dpPlayStateChanged(int prevState, int currentState);

        // connection changes of avrcp-controller profile
        void onBluetoothAvrcpControllerConnectionStateChanged(int prevState, int currentState);

        // track infomation changes
        void onBluetoothAvrcpControllerTrackChanged(boolean first, String title, String artist, String album);
    }

    void bluetoothAvrcpPlay();
    void bluetoothAvrcpPause();
    void bluetoothAvrcpStop();
    void bluetoothAvrcpBackward();
    void bluetoothAvrcpForward();
    void bluetoothAvrcpVolUp();
    void bluetoothAvrcpVolDown();

    RKBtState bluetoothQueryBtState();
    RKBtState bluetoothQueryBtConnState();
    RKBtState bluetoothQueryBtA2dpConnState();
    RKBtState bluetoothQueryBtA2dpPlayState();
    RKBtState bluetoothQueryBtAvrcpConnState();

    RKAvrcpAttr bluetoothQueryAvrcpAttr();

    void registerBluetoothProfileStateChangeListener(RKBluetoothStateListener callback);
}
