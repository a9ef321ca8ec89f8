/*
 * System UI contract for modal pages and status indicators: system info, connection progress and
 * results, OTA stages, battery alerts and charging, volume and brightness, plus emoji and ASR
 * states chosen by string id. Most present calls have a matching dismiss call for the same page.
 * Charging type and current battery level have no dismiss of their own. Every method declares
 * RemoteException, so callers must handle a failed remote call.
 */
package qualerix.os;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRKSystemUI extends IInterface {

    ///////////////////////////////////////////
    /// emoji
    String EMOJI_NOD = "nod";
    String EMOJI_JUMP = "jump";
    String EMOJI_BLINK = "blink";
    String EMOJI_BREATH = "breath";
    String EMOJI_SHAKE_HEAD = "shake_head";
    String EMOJI_LOOK_LEFT = "look_left";
    String EMOJI_LOOK_RIGHT = "look_right";
    String EMOJI_LUNCH = "lunch";
    String EMOJI_AWKWARD = "awkward";
    String EMOJI_ERR = "sys_err";
    String EMOJI_DISMISS = "sleep1";

    ///////////////////////////////////////////
    /// emotion
    String ASR_CMD_WAVE = "wave";
    String ASR_CMD_LOADING = "loading";
    String ASR_CMD_OKAY = "ret_okay";
    String ASR_CMD_FAILED = "ret_failed";

    String WIFI_OKAY = "conn_wifi_okay";
    String WIFI_DISCONNECTED = "conn_wifi_no_access";
    String WIFI_FAILED = "conn_wifi_failed";
    String WIFI_SIG_UNSTABLE = "conn_wifi_weak_sig";
    String WIFI_NO_ACCESS_TO_INTERNET = "conn_wifi_no_access_to_internet";

    String BT_FAILED = "conn_bt_no_access";
    String BT_OKAY = "conn_bt_okay";

    ///////////////////////////////////////////////////////////////////////////////////////
    // ui components
    int WIFI = 0x01;
    int BLUETOOTH = 0x02;
    int AIRPLAY = 0x03;
    int MIRACAST = 0x04;

    /**
     * System info items are indexed 0 to 5. The not-focused value is -1, outside that range, and
     * presentSystemInfoPage takes an int index alongside the pairs array.
     */
    int SYSTEMINFO_ITEM_SSID = 0;
    int SYSTEMINFO_ITEM_SN = 1;
    int SYSTEMINFO_ITEM_VERSION = 2;
    int SYSTEMINFO_ITEM_CMIIT = 3;
    int SYSTEMINFO_ITEM_MASTER = 4;
    int SYSTEMINFO_ITEM_IP = 5;
    int SYSTEMINFO_NOT_FOCUSED = -1;

    ///////////////////////////////////////////////////////////////////////////////////////
    // charging type
    int PWR_AC = 0x01;
    int PWR_DC = 0x02;
    int PWR_WIRELESS = 0x03;

    ///////////////////////////////////////////////////////////////////////////////////////
    // volume/backlight type
    int VOL_TYPE_MUSIC = 0;
    int VOL_TYPE_TTS = 1;
    int BR_TYPE_LED = 0;
    int BR_TYPE_PROJECTION = 1;

    void presentSystemInfoPage(String[] pairs, int index, boolean dismissByUser) throws RemoteException;

    void presentConnectionRet(String id, boolean isSuccess) throws RemoteException;

    void dismissConnectionRet(String id) throws RemoteException;

    void presentConnecting(int type, boolean qualerixIsWaiting) throws RemoteException;

    void dismissConnecting(int type) throws RemoteException;

    void presentDisconnecting(int type, boolean qualerixIsWaiting) throws RemoteException;

    void dismissDisconnecting(int type) throws RemoteException;

    void presentOTADownloading(boolean dismissByUser) throws RemoteException;

    void dismissOTADownloading() throws RemoteException;

    void presentOTAPrepared(boolean dismissByUser) throws RemoteException;

    void dismissOTAPrepared() throws RemoteException;

    void presentOTALatest(boolean dismissByUser) throws RemoteException;

    void dismissOTALatest() throws RemoteException;

    void presentLoBatAlert(int level, boolean notifyRemote) throws RemoteException;

    void dismissLoBatAlert() throws RemoteException;

    void presentChargingType(int chargingType, int currentLevel, boolean notifyRemote) throws RemoteException;

    void presentCurrBatLevel(int currentLevel, boolean notifyRemote) throws RemoteException;

    void setAsr(String cmd) throws RemoteException;

    void setEmoji(String emoji) throws RemoteException;

    void setVol(int volType, float srcLevel) throws RemoteException;

    void setBr(int brType, float srcLevel) throws RemoteException;

    void dismiss() throws RemoteException;

    String modalOnScreen() throws RemoteException;

    void dismissSystemInfoPage() throws RemoteException;
}
