/*
 * Sends system UI display requests to a remote service over a Binder, writing each parcel by hand
 * with one transaction code per display area. Four private writers build the payloads: setHUD for
 * TC_HUD, setSpine for TC_NEBULA, and setModal and dismissModal for TC_SEMI_MODAL. The public
 * present and dismiss methods pick a modal name, a style and a duration flag, then call those
 * writers. presentSystemInfoPage and modalOnScreen write their own TC_SEMI_MODAL parcels.
 * modalOnScreen is the only synchronous call and reads a string back. Every parcel starts with the
 * DESCRIPTOR interface token and goes through the single binder held in mStub.
 */
package qualerix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RKSystemUIProxy implements IRKSystemUI {

    /**
     * Interface token written first in every parcel this class sends.
     */
    public final static String DESCRIPTOR = "com.qualerix.nebula";

    /**
     * Binder transaction codes passed to transact: TC_NEBULA is used by setSpine, TC_SEMI_MODAL by
     * all modal traffic, and TC_HUD by setHUD.
     */
    public final static int TC_BASE = 1;
    public final static int TC_NEBULA = 2;
    public final static int TC_SEMI_MODAL = 3;
    public final static int TC_HUD = 4;

    /**
     * HUD subtypes written as the first int of a TC_HUD payload; they are payload values, not
     * transaction codes, so overlapping numbers with TC_* is harmless.
     */
    private final static int TC_HUD_VOL = 0;
    private final static int TC_HUD_BR = 1;

    /**
     * Spine subtypes written as the first int of a TC_NEBULA payload, ahead of the text.
     */
    private final static int NEBULA_TYPE_EMOJI = 0;
    private final static int NEBULA_TYPE_ASR = 1;

    /**
     * Modal names are sent as the first string of a setModal payload or the second string of a
     * dismissModal payload, so a dismiss has to use the same name as the present it closes.
     */
    private final String MODAL_PWR_LO_BAT = "pwr_lo_bat";

    // 充电相关
    private final String MODAL_PWR_AC_CHARGING = "pwr_ac_charging";
    private final String MODAL_PWR_AC_FULL = "pwr_ac_full";
    /**
     * Both prefixes get an index computed as percent / 20 + 1, clamped to 1..5, in
     * presentChargingType and presentCurrBatLevel.
     */
    private final String MODAL_PWR_DC = "pwr_dc_"; // pwr_dc_%d, %d is 1-5
    private final String MODAL_PWR_CURR_LEVEL = "pwr_curr_level_"; // 当前电量 pwr_curr_level_%d, %d is 1-5

    //网络
    private final String MODAL_CONN_WIFI_OPEN =  "conn_wifi_open";
    private final String MODAL_CONN_WIFI_CLOSE = "conn_wifi_close";
    private final String MODAL_CONN_BT_OPEN = "conn_bt_open";
    private final String MODAL_CONN_BT_CLOSE = "conn_bt_close";
    
    //OTA
    private final String MODAL_OTA_DOWNLOADING = "ota_downloading"; //下载中
    private final String MODAL_OTA_OKAY = "ota_okay"; //下载完成
    private final String MODAL_OTA_LATEST = "ota_latest"; //当前最新版本

    // 系统信息页面
    private final String MODAL_SYS_SYSTEM_INFO = "sys_info";

    // 当前modal
    private final String MODAL_CTRL_REQ = "ctrl_request";
    /**
     * Control strings that stand in the modal-name position of a TC_SEMI_MODAL payload:
     * ctrl_dismiss comes before the name to dismiss, and ctrl_request asks for the name currently
     * on screen.
     */
    private final String MODAL_CTRL_DISMISS = "ctrl_dismiss";

    // modal type
    private final String MODAL_TYPE_NORMAL = "normal";
    /**
     * Style strings passed as setModal's type; only presentConnectionRet and the Wi-Fi disconnect
     * choose the alert style.
     */
    private final String MODAL_TYPE_ALERT = "alert";

    /**
     * Binder every transaction goes through; it is not null-checked, so a null stub fails at the
     * first call.
     */
    private IBinder mStub;

    public RKSystemUIProxy(IBinder stub) {
        mStub = stub;
    }

    /**
     * Wraps the given binder in a new proxy on each call and returns it as the platform
     * IInterface.
     */
    public static IInterface asInterface(IBinder stub) {
        return new RKSystemUIProxy(stub);
    }

    @Override
    public IBinder asBinder() {
        return mStub;
    }

    /**
     * Payload is type, level and energy, in that order; setVol and setBr pass a direction as level
     * and the volume or brightness value as energy. The one-way flag lets transact return without
     * waiting for the remote side.
     */
    private void setHUD(int type, int level, float energy) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(level);
            data.writeFloat(energy);
            mStub.transact(TC_HUD, data, reply, Binder.FLAG_ONEWAY);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Payload is the modal name, a presence flag with an optional render string, the style string,
     * and then duration as int 1 or 0. Every present method except presentSystemInfoPage goes
     * through here.
     */
    private void setModal(String modal, String renderData, String type, boolean duration) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(modal);
            // A null or empty render string is sent as absent: a 0 flag with no string follows,
            // otherwise a 1 flag and the string. The receiver must read the flag before deciding
            // whether to read the string.
            if (renderData == null || renderData.length() == 0) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                data.writeString(renderData);
            }

            data.writeString(type);
            data.writeInt(duration ? 1 : 0);

            mStub.transact(TC_SEMI_MODAL, data, reply, Binder.FLAG_ONEWAY);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Payload is the ctrl_dismiss marker followed by the modal name on the same code as setModal,
     * so the leading string is the only part of the payload that tells the two layouts apart.
     */
    private void dismissModal(String modal) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(MODAL_CTRL_DISMISS);
            data.writeString(modal);
            mStub.transact(TC_SEMI_MODAL, data, reply, Binder.FLAG_ONEWAY);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Payload is the spine subtype followed by the text.
     */
    private void setSpine(int type, String contents) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(type);
            data.writeString(contents);
            mStub.transact(TC_NEBULA, data, reply, Binder.FLAG_ONEWAY);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void presentCurrBatLevel(int percent, boolean duration) throws RemoteException {
        // Buckets the percentage in steps of 20 and clamps the result to 1..5: 45 gives 45/20+1 =
        // 3, 99 gives 5, and 100 gives 6, clamped to 5. A negative value such as -25 gives -1+1 =
        // 0, clamped to 1.
        int index = percent / 20 + 1;
        if (index > 5) {
            index = 5;
        } else if (index < 1) {
            index = 1;
        }
        String modal = MODAL_PWR_CURR_LEVEL +  String.valueOf(index);
        // The percentage becomes the render text, so 45 shows "45%" on pwr_curr_level_3.
        setModal(modal,  String.valueOf(percent)+ "%", MODAL_TYPE_NORMAL, true);
    }

    @Override
    public void setAsr(String asr) throws RemoteException {
        setSpine(NEBULA_TYPE_ASR, asr);
    }

    @Override
    public void setEmoji(String emoji) throws RemoteException {
        setSpine(NEBULA_TYPE_EMOJI, emoji);
    }

    @Override
    public void setVol(int direction, float volume) throws RemoteException {
        setHUD(TC_HUD_VOL, direction, volume);
    }

    @Override
    public void setBr(int direction, float bright) throws RemoteException {
        setHUD(TC_HUD_BR, direction, bright);
    }

    @Override
    public void dismiss() throws RemoteException {
        // Sends the literal name current_modal rather than a specific modal name.
        dismissModal("current_modal");
    }

    @Override
    public void dismissDisconnecting(int type) throws RemoteException {
       // Only type 1 (Wi-Fi) sends a dismiss; any other type does nothing.
       switch (type) {
            case 1: // Wi-Fi
                dismissModal(MODAL_CONN_WIFI_CLOSE);
                break;
            default:
                break;
        }
    }
    @Override
    public void dismissConnectionRet(String model) throws RemoteException {
        // Dismisses by the same name that was passed to presentConnectionRet.
        dismissModal(model);
    }

    @Override
    public void dismissConnecting(int type) throws RemoteException {
       // Type 2 is Bluetooth and type 1 is Wi-Fi, as in presentConnecting; other types send
       // nothing.
       switch (type) {
            case 2: // Bluetooth
                dismissModal(MODAL_CONN_BT_OPEN);
                break;
            case 1: // Wi-Fi
                dismissModal(MODAL_CONN_WIFI_OPEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissLoBatAlert() throws RemoteException {
        dismissModal(MODAL_PWR_LO_BAT);
    }

    @Override
    public void presentChargingType(int type, int percent, boolean duration) throws RemoteException {
        // AC shows the charging modal below 100 and the full modal at 100 or more. DC picks
        // pwr_dc_1..5 from the same 20-point buckets as presentCurrBatLevel, so 60 gives 60/20+1 =
        // 4, i.e. pwr_dc_4. Neither case sends render text, and other types send nothing.
        switch (type) {
            case 1: // AC
                if (percent < 100) {
                    setModal(MODAL_PWR_AC_CHARGING, null, MODAL_TYPE_NORMAL, true);
                } else {
                    setModal(MODAL_PWR_AC_FULL, null, MODAL_TYPE_NORMAL, true);
                }
                break;
            case 2: // DC
                int index = percent / 20 + 1;
                if (index > 5) {
                    index = 5;
                } else if (index < 1) {
                    index = 1;
                }
                String modal = MODAL_PWR_DC + String.valueOf(index);
                setModal(modal, null, MODAL_TYPE_NORMAL, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void presentConnecting(int type, boolean duration) throws RemoteException {
        switch (type) {
            case 2: // Bluetooth
                setModal(MODAL_CONN_BT_OPEN, null, MODAL_TYPE_NORMAL, duration);
                break;
            case 1: // Wi-Fi
                setModal(MODAL_CONN_WIFI_OPEN, null, MODAL_TYPE_NORMAL, duration);
                break;
            default:
                break;
        }
    }
    @Override
    public void presentDisconnecting(int type, boolean duration) throws RemoteException {
       // The Wi-Fi disconnect is an alert with the duration flag off; the Bluetooth disconnect is
       // a normal modal with it on; other types send nothing.
       switch (type) {
            case 1: // Wi-Fi
                setModal(MODAL_CONN_WIFI_CLOSE, null, MODAL_TYPE_ALERT, false);
                break;
            case 2: // Bluetooth
                setModal(MODAL_CONN_BT_CLOSE, null, MODAL_TYPE_NORMAL, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void presentOTADownloading(boolean duration) throws RemoteException {
        setModal(MODAL_OTA_DOWNLOADING, null, MODAL_TYPE_NORMAL, false);
    }
    @Override
    public void presentOTAPrepared(boolean duration) throws RemoteException {
        setModal(MODAL_OTA_OKAY, null, MODAL_TYPE_NORMAL, false);
    }
    @Override
    public void presentOTALatest(boolean duration) throws RemoteException {
        setModal(MODAL_OTA_LATEST, null, MODAL_TYPE_NORMAL, false);
    }

    @Override
    public void presentLoBatAlert(int percent, boolean duration) throws RemoteException {
        // Sends the raw percentage as render text with no % sign, so 15 becomes "15".
        setModal(MODAL_PWR_LO_BAT, String.valueOf(percent), MODAL_TYPE_NORMAL, true);
    }

    @Override
    public void presentConnectionRet(String model, boolean duration) throws RemoteException {
        // model must not be null. Only conn_wifi_okay and conn_bt_okay get the normal style; every
        // other result name is sent as an alert.
        boolean isAlert = !(model.equals("conn_wifi_okay") || model.equals("conn_bt_okay"));
        String type = isAlert ? MODAL_TYPE_ALERT : MODAL_TYPE_NORMAL;

        setModal(model, null, type, duration);
    }

    @Override
    public void dismissOTADownloading() throws RemoteException {
        dismissModal(MODAL_OTA_DOWNLOADING);
    }
    @Override
    public void dismissOTAPrepared() throws RemoteException {
        dismissModal(MODAL_OTA_OKAY);
    }
    @Override
    public void dismissOTALatest() throws RemoteException {
        dismissModal(MODAL_OTA_LATEST);
    }

    @Override
    public void presentSystemInfoPage(String[] info, int page, boolean duration) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The layout differs from setModal: the page number and a counted string list follow
            // the name, with no render flag and no style string.
            data.writeString(MODAL_SYS_SYSTEM_INFO);
            data.writeInt(page);
            // The count goes ahead of the strings so the number of strings that follow is known. A
            // null info array throws here before transact, and the finally block still recycles
            // both parcels.
            data.writeInt(info.length);
            for (int i = 0; i < info.length; ++i) {
                data.writeString(info[i]);
            }
            data.writeInt(duration ? 1 : 0);

            mStub.transact(TC_SEMI_MODAL, data, reply, Binder.FLAG_ONEWAY);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void dismissSystemInfoPage() throws RemoteException {
        dismissModal(MODAL_SYS_SYSTEM_INFO);
    }

    @Override
    public String modalOnScreen() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(MODAL_CTRL_REQ);
            // Flag 0 makes this call wait for a reply, which carries the exception status followed
            // by the on-screen modal name. readException rethrows a remote failure before the
            // string is read.
            mStub.transact(TC_SEMI_MODAL, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
