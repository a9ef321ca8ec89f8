/*
 * Connects to the system UI service and exposes it as an IRKSystemUI: either the same-process
 * object, or a Binder client that marshals each call by hand. The client maps its present, dismiss
 * and set methods onto three transaction codes: semi-modal for keyed modals with a level and
 * progress flag, nebula for emoji or ASR text, and HUD for volume or brightness values. Battery
 * modal keys join a fixed prefix and a level bucket from 1 to 5. asInterface returns null until
 * retrieveInterface succeeds, and again after a death notice.
 */
package qualerix.service.interfaces;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import qualerix.os.IRKSystemUI;
import qualerix.service.RKInterface;

public class RKSystemUI extends RKInterface implements RKInterface.RKInterfaceDeathListener {

    private final String TAG = RKSystemUI.class.getSimpleName();

    private IRKSystemUI mProxy;
    private IBinder mIncubator;
    private String mKey;

    public RKSystemUI(Context ctx, String key, IBinder incubator) {
        super(ctx);
        Log.d(TAG, "ctor");
        mKey = key;
        mIncubator = incubator;
    }

    @Override
    public Object asInterface() {
        return mProxy;
    }

    @Override
    public void onProxyDeath() {
        Log.e(TAG, "recv proxy death ...");
        mProxy = null;
    }

    @Override
    public boolean retrieveInterface() {
        // With no incubator, no lookup is tried and false is returned without logging.
        if (mIncubator == null) {
            return false;
        }

        IBinder b = getServiceRecordFromIncubator(mKey, mIncubator);
        if (b == null) {
            Log.e(TAG, "retrieve system ui proxy from incubator failed");
            return false;
        }

        // If the binder carries a local object for DESCRIPTOR that implements IRKSystemUI, that
        // object is used directly and no marshalling happens; otherwise a SystemUIClient wraps the
        // binder.
        IInterface i = b.queryLocalInterface(SystemUIClient.DESCRIPTOR);
        if (i instanceof IRKSystemUI) {
            mProxy = (IRKSystemUI)i;
        } else {
            mProxy = new SystemUIClient(b);
        }

        // The death listener is bound to the raw binder in both cases, so onProxyDeath clears
        // either kind of proxy.
        registerDeathListener(b, this);
        return true;
    }

    /**
     * Client-side marshaller: each method writes the DESCRIPTOR token first, then its arguments in
     * a fixed order, which the remote side must read back in that same order.
     */
    private static class SystemUIClient implements IRKSystemUI {

        private IBinder mStub;
        public final static int TC_HUD             = 4;
        /**
         * With base 1, nebula is code 2, semi-modal is code 3 and HUD is code 4.
         */
        public final static int TC_BASE            = 1;
        public final static int TC_NEBULA          = TC_BASE + 1;
        public final static int TC_SEMI_MODAL      = TC_BASE + 2;
        /**
         * HUD command values, written as the first int of a HUD call.
         */
        private final static int TC_HUD_VOL        = 0;
        private final static int TC_HUD_BR         = 1;
        /**
         * Nebula content types, written before the text in a nebula call.
         */
        private final static int NEBULA_TYPE_EMOJI = 0;
        private final static int NEBULA_TYPE_ASR   = 1;
        public final static String DESCRIPTOR      = "com.qualerix.nebula";

        /**
         * Modal item keys sent as the first string of a semi-modal call; pwr_dc_ and
         * pwr_curr_level_ are prefixes finished by a bucket number from 1 to 5.
         */
        private final String MODAL_PWR_LO_BAT           = "pwr_lo_bat";
        private final String MODAL_PWR_AC_CHARGING      = "pwr_ac_charging";
        private final String MODAL_PWR_AC_FULL          = "pwr_ac_full";
        private final String MODAL_PWR_DC               = "pwr_dc_";
        private final String MODAL_PWR_CURR_LEVEL       = "pwr_curr_level_";
        private final String MODAL_CONN_WIFI_OPEN       = "conn_wifi_open";
        private final String MODAL_CONN_WIFI_CLOSE      = "conn_wifi_close";
        private final String MODAL_CONN_BT_OPEN         = "conn_bt_open";
        private final String MODAL_CONN_BT_CLOSE        = "conn_bt_close";
        private final String MODAL_OTA_DOWNLOADING      = "ota_downloading";
        private final String MODAL_OTA_OKAY             = "ota_okay";
        private final String MODAL_OTA_LATEST           = "ota_latest";
        private final String MODAL_SYS_SYSTEM_INFO      = "sys_info";
        /**
         * Control words sent in the item-key slot to ask for the current modal or to dismiss one.
         */
        private final String MODAL_CTRL_REQ             = "ctrl_request";
        private final String MODAL_CTRL_DISMISS         = "ctrl_dismiss";
        /**
         * Level strings that mark a modal as normal or alert.
         */
        private final String MODAL_TYPE_NORMAL          = "normal";
        private final String MODAL_TYPE_ALERT           = "alert";

        public SystemUIClient(IBinder stub) {
            mStub = stub;
        }

        /**
         * Layout is token, cmd, type, then the float value on the HUD code. It is sent oneway, as
         * is every helper here except modalOnScreen, so the caller does not wait for the remote
         * handler.
         */
        private void setHUD(int cmd, int type, float data) throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeInt(cmd);
                d.writeInt(type);
                d.writeFloat(data);
                mStub.transact(TC_HUD, d, r, IBinder.FLAG_ONEWAY);
                r.readException();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        /**
         * Layout is token, the ctrl_dismiss word, then the item key to remove. It shares the
         * semi-modal code with setModal and modalOnScreen and differs only in the leading string.
         */
        private void dismissModal(String item) throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeString(MODAL_CTRL_DISMISS);
                d.writeString(item);
                mStub.transact(TC_SEMI_MODAL, d, r, IBinder.FLAG_ONEWAY);
                r.readException();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        /**
         * After the token the layout is item key, flagged data, level string, then useProgress as
         * 1 or 0.
         */
        private void setModal(String item, String data, String level, boolean useProgress) throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeString(item);
                // A null or empty string is sent as absent with flag 0. Otherwise flag 1 is
                // followed by the string.
                if (data != null && data.length() > 0) {
                    d.writeInt(1);
                    d.writeString(data);
                } else {
                    d.writeInt(0);
                }
                d.writeString(level);
                d.writeInt(useProgress? 1 : 0);
                mStub.transact(TC_SEMI_MODAL, d, r, IBinder.FLAG_ONEWAY);
                r.readException();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        /**
         * Layout is token, nebula type, then the text, on the nebula code.
         */
        private void setSpine(int type, String content) throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeInt(type);
                d.writeString(content);
                mStub.transact(TC_NEBULA, d, r, IBinder.FLAG_ONEWAY);
                r.readException();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return mStub;
        }

        @Override
        public void dismiss() throws RemoteException {
            // current_modal is passed as the item key instead of one of the named modal keys.
            dismissModal("current_modal");
        }

        @Override
        public void dismissConnecting(int type) throws RemoteException {
            // Type 1 (Wi-Fi) and type 2 (Bluetooth) have a dismissable connecting modal; any
            // other type sends nothing.
            switch (type) {
                case 1:
                    dismissModal(MODAL_CONN_WIFI_OPEN);
                    break;
                case 2:
                    dismissModal(MODAL_CONN_BT_OPEN);
                    break;
                default:
                    // nop
                    break;
            }
        }

        @Override
        public void dismissConnectionRet(String result) throws RemoteException {
            dismissModal(result);
        }

        @Override
        public void dismissDisconnecting(int type) throws RemoteException {
            // Only type 1, Wi-Fi close, is dismissed; any other type sends nothing.
            switch (type) {
                case 1:
                    dismissModal(MODAL_CONN_WIFI_CLOSE);
                    break;
                default:
                    // nop
                    break;
            }
        }

        @Override
        public void dismissLoBatAlert() throws RemoteException {
            dismissModal(MODAL_PWR_LO_BAT);
        }

        @Override
        public void dismissOTADownloading() throws RemoteException {
            dismissModal(MODAL_OTA_DOWNLOADING);
        }

        @Override
        public void dismissOTALatest() throws RemoteException {
            dismissModal(MODAL_OTA_LATEST);
        }

        @Override
        public void dismissOTAPrepared() throws RemoteException {
            dismissModal(MODAL_OTA_OKAY);
        }

        @Override
        public void dismissSystemInfoPage() throws RemoteException {
            dismissModal(MODAL_SYS_SYSTEM_INFO);
        }

        @Override
        public String modalOnScreen() throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeString(MODAL_CTRL_REQ);
                mStub.transact(TC_SEMI_MODAL, d, r, 0);
                r.readException();
                return r.readString();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        @Override
        public void presentChargingType(int type, int batLevel, boolean usbOnline) throws RemoteException {
            // Type 1 picks AC charging below 100 and AC full at 100 or above; type 2 picks a
            // pwr_dc_ bucket; other types send nothing.
            switch (type) {
                case 1: {
                    if (batLevel < 100)
                        setModal(MODAL_PWR_AC_CHARGING, null, MODAL_TYPE_NORMAL, true);
                    else
                        setModal(MODAL_PWR_AC_FULL, null, MODAL_TYPE_NORMAL, true);
                } break;
                case 2: {
                    // The bucket is level/20 + 1, clamped to 1..5. For example 45 gives 2+1=3
                    // (pwr_dc_3), 99 gives 5, 100 gives 6 clamped to 5, and -25 gives -1+1=0
                    // clamped to 1, since integer division truncates toward zero.
                    int index = (batLevel/20) + 1;
                    if (index > 5)
                        index = 5;
                    else if (index < 1)
                        index = 1;
                    setModal(MODAL_PWR_DC + String.valueOf(index), null, MODAL_TYPE_NORMAL, true);
                } break;
                default: {
                    // nop
                } break;
            }
        }

        @Override
        public void presentConnecting(int type, boolean setProgress) throws RemoteException {
            // Type 1 opens the Wi-Fi connecting modal and type 2 the Bluetooth one, with
            // setProgress sent as the progress flag; other types send nothing.
            switch (type) {
                case 1:
                    setModal(MODAL_CONN_WIFI_OPEN, null, MODAL_TYPE_NORMAL, setProgress);
                    break;
                case 2:
                    setModal(MODAL_CONN_BT_OPEN, null, MODAL_TYPE_NORMAL, setProgress);
                    break;
                default:
                    // nop
                    break;
            }
        }

        @Override
        public void presentConnectionRet(String result, boolean dismissDelay) throws RemoteException {
            // result must not be null, because equals is called on it. Only the two success keys
            // are shown as normal; any other result, unknown keys included, is shown as an alert.
            // dismissDelay travels in the progress-flag slot.
            boolean isAlert = !result.equals("conn_wifi_okay")
                              && !result.equals("conn_bt_okay");
            setModal(result, null, isAlert? MODAL_TYPE_ALERT : MODAL_TYPE_NORMAL, dismissDelay);
        }

        @Override
        public void presentCurrBatLevel(int level, boolean showIcon) throws RemoteException {
            // Uses the same 1..5 bucketing as the DC case. For example level 73 gives 73/20+1=4,
            // so the item is pwr_curr_level_4 with data 73% and progress on.
            int index = (level/20) + 1;
            if (index > 5)
                index = 5;
            else if (index < 1)
                index = 1;
            setModal(MODAL_PWR_CURR_LEVEL + String.valueOf(index),
                    String.valueOf(level) + "%",
                    MODAL_TYPE_NORMAL,
                    true);
        }

        @Override
        public void presentDisconnecting(int type, boolean setProgress) throws RemoteException {
            // Wi-Fi close is sent as an alert with progress off, while Bluetooth close is normal
            // with progress on.
            switch (type) {
                case 1:
                    setModal(MODAL_CONN_WIFI_CLOSE, null, MODAL_TYPE_ALERT, false);
                    break;
                case 2:
                    setModal(MODAL_CONN_BT_CLOSE, null, MODAL_TYPE_NORMAL, true);
                    break;
                default:
                    // nop
                    break;
            }
        }

        @Override
        public void presentLoBatAlert(int level, boolean showIcon) throws RemoteException {
            // The level is sent as its decimal text, so 15 becomes data "15"; that text is never
            // empty, so the data flag is always 1.
            setModal(MODAL_PWR_LO_BAT, String.valueOf(level), MODAL_TYPE_NORMAL, true);
        }

        @Override
        public void presentOTADownloading(boolean setProgress) throws RemoteException {
            // Each OTA modal is sent as normal, with no data and the progress flag 0.
            setModal(MODAL_OTA_DOWNLOADING, null, MODAL_TYPE_NORMAL, false);
        }

        @Override
        public void presentOTALatest(boolean dismissDelay) throws RemoteException {
            setModal(MODAL_OTA_LATEST, null, MODAL_TYPE_NORMAL, false);
        }

        @Override
        public void presentOTAPrepared(boolean dismissDelay) throws RemoteException {
            setModal(MODAL_OTA_OKAY, null, MODAL_TYPE_NORMAL, false);
        }

        @Override
        public void presentSystemInfoPage(String[] content, int duration, boolean dismissDelay) throws RemoteException {
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                d.writeInterfaceToken(DESCRIPTOR);
                d.writeString(MODAL_SYS_SYSTEM_INFO);
                d.writeInt(duration);
                // The count comes before the lines so the reader knows how many strings follow; an
                // empty array sends count 0 and no lines.
                d.writeInt(content.length);
                for (int i = 0; i < content.length; ++i) {
                    d.writeString(content[i]);
                }
                d.writeInt(dismissDelay? 1 : 0);
                mStub.transact(TC_SEMI_MODAL, d, r, IBinder.FLAG_ONEWAY);
                r.readException();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        @Override
        public void setAsr(String content) throws RemoteException {
            // ASR text goes as nebula type 1, and emoji names go as type 0 in setEmoji.
            setSpine(NEBULA_TYPE_ASR, content);
        }

        @Override
        public void setBr(int mode, float data) throws RemoteException {
            // Brightness uses HUD command 1 and volume uses command 0 in setVol; mode fills the
            // type slot and data is sent as the float.
            setHUD(TC_HUD_BR, mode, data);
        }

        @Override
        public void setEmoji(String name) throws RemoteException {
            setSpine(NEBULA_TYPE_EMOJI, name);
        }

        @Override
        public void setVol(int mode, float data) throws RemoteException {
            setHUD(TC_HUD_VOL, mode, data);
        }

    }

}
