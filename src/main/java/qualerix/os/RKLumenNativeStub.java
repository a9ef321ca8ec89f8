/*
 * Defines the Binder service base class and the client proxy for a service that offers attention,
 * brightness, theme, alarm, hibernate, loading and debug calls, identified by DESCRIPTOR. A client
 * wraps a remote IBinder with asInterface. The returned Proxy writes the interface token and the
 * arguments into a Parcel and sends them under a transaction code. On the service side, onTransact
 * checks the token, reads the arguments back in the same order, calls the matching abstract
 * IRKLumen method, and writes a no-exception header plus any return value. Both sides must agree
 * on every code and on the order and type of every parcel field. Proxy computes getRgb locally
 * from three colour tables, without a transaction.
 */
package qualerix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Service implementations extend this class and supply the IRKLumen methods. This class decodes
 * incoming transactions and forwards each one to those methods.
 */
public abstract class RKLumenNativeStub extends Binder implements IRKLumen {

    /**
     * Proxy writes this token first into every request parcel, and enforceInterface in onTransact
     * checks it, so both sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.qualerix.lumen.Lumen";
    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Proxy and onTransact must use
     * identical values, so renumbering a code on one side breaks clients or services built against
     * the old value.
     */
    private static final int TC_FIRST_CALL = IBinder.FIRST_CALL_TRANSACTION + 0;
    private static final int TC_ATTENTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TC_BRIGHTNESS = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int TC_BRIGHTNESS_WITH_UI_CTRL = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int TC_THEME = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int TC_HIBERNATE = IBinder.FIRST_CALL_TRANSACTION + 5;
    private static final int TC_FETCH_THEME = IBinder.FIRST_CALL_TRANSACTION + 6;
    private static final int TC_FETCH_BRIGHTNESS = IBinder.FIRST_CALL_TRANSACTION + 7;
    private static final int TC_SET_LOADING = IBinder.FIRST_CALL_TRANSACTION + 8;
    // nlp adapter
    private static final int TC_NLP_ADAPTER = IBinder.FIRST_CALL_TRANSACTION + 665;
    /**
     * This is an absolute code rather than an offset. FIRST_CALL_TRANSACTION is 1, so it equals
     * FIRST_CALL_TRANSACTION + 100 and does not collide with the other codes.
     */
    private static final int TC_SET_ALARM = 101;
    private static final int TC_ST_THEME = IBinder.FIRST_CALL_TRANSACTION + 999;

    /**
     * Command values read as the first int of a TC_ST_THEME parcel.
     */
    private static final int LUMEN_THEME_DISMISS = 0;
    private static final int LUMEN_THEME_LAUNCH = 1;
    private static final int LUMEN_THEME_START = 2;

    private static final String TAG = "RKLumenNativeStub";

    /**
     * Registers this object under DESCRIPTOR so that queryLocalInterface returns it to callers in
     * the same process.
     */
    public RKLumenNativeStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * When obj lives in this process, returns the local object directly and skips parcel
     * marshalling; otherwise wraps obj in a Proxy that sends transactions.
     */
    public static IRKLumen asInterface(IBinder obj) {
        IRKLumen in = (IRKLumen)obj.queryLocalInterface(DESCRIPTOR);
        if (in != null) {
            return in;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The service-side default returns 0. Clients get real colours from Proxy.getRgb, which needs
     * no transaction.
     */
    @Override
    public int getRgb(int size, int level) { return 0; }

    /**
     * Each case must read fields in the same order and types that the matching Proxy method writes
     * them. It must call writeNoException before any return value, because Proxy reads the
     * exception header first. Returning true marks the code as handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TC_ATTENTION: {
                float intensity;
                int duration;
                // Throws SecurityException before any argument is read if the parcel does not
                // start with DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                intensity = data.readFloat();
                duration = data.readInt();
                this.attention(intensity, duration);
                reply.writeNoException();
                return true;
            }
            // This case has no braces, so brightness and delay are scoped to the whole switch and
            // reused by TC_BRIGHTNESS_WITH_UI_CTRL below.
            case TC_BRIGHTNESS:
                int brightness;
                int delay;

                data.enforceInterface(DESCRIPTOR);
                brightness = data.readInt();
                delay = data.readInt();
                this.brightness(brightness, delay);
                reply.writeNoException();
                return true;
            case TC_BRIGHTNESS_WITH_UI_CTRL: {
                data.enforceInterface(DESCRIPTOR);
                brightness = data.readInt();// brightness
                delay = data.readInt();// delay
                // Only an exact 1 means true, so a value such as 2 is read as false. This matches
                // Proxy, which writes 1 or 0.
                boolean uiOpen = data.readInt() == 1;// ui control

                this.setBrightness(brightness, delay, uiOpen);
                reply.writeNoException();
                return true;
                    }
            case TC_THEME:
            {
                int id;
                int effectId;
                int duration;
                int layer;

                data.enforceInterface(DESCRIPTOR);
                id = data.readInt();
                effectId = data.readInt();
                duration = data.readInt();
                layer = data.readInt();

                this.theme(id, effectId, duration, layer);
                reply.writeNoException();
                return true;
            }
            // The parcel holds a string id, effectId, duration and an element count, then that
            // many ints. Proxy sends a count of 0 for a null or empty array, which gives an empty
            // params array here.
            case TC_SET_ALARM: {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                int effectId = data.readInt();
                int duration = data.readInt();

                int length = data.readInt();
                // Each int takes 4 bytes, so a count above the remaining bytes divided by 4 cannot
                // be backed by data. For example, 40 bytes left allows at most 10 elements. This
                // keeps the array allocation bounded by what the parcel actually holds.
                if (length < 0 || length > data.dataAvail() / 4) {
                    throw new IllegalArgumentException("invalid params length " + length);
                }
                int[] params = new int[length];
                int i = 0;
                while (i < length) {
                    params[i] = data.readInt();
                    i++;
                }
                this.setAlarmSphere(id, effectId, duration, params);
                reply.writeNoException();
                return true;
            }
            case TC_HIBERNATE:
                data.enforceInterface(DESCRIPTOR);
                this.hibernate();
                reply.writeNoException();
                return true;
            // Reads the layer argument and replies with the int returned by fetchTheme, written
            // after the no-exception header.
            case TC_FETCH_THEME: {
                data.enforceInterface(DESCRIPTOR);
                int ret = fetchTheme(data.readInt());
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }
            case TC_FETCH_BRIGHTNESS: {
                data.enforceInterface(DESCRIPTOR);
                int ret  = fetchSystemBrightness();
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }
            case TC_SET_LOADING:
                data.enforceInterface(DESCRIPTOR);
                loading(data.readInt());
                reply.writeNoException();
                return true;
            // Reports the code as handled without checking the token, reading arguments or writing
            // a reply.
            case TC_NLP_ADAPTER:
                return true;
            // The first int selects the action: 0 calls debugSwitcher(false), 1 calls
            // debugSwitcher(true), and 2 reads a further string and passes it to debugTransact.
            // Any other value does nothing but still gets a successful reply.
            case TC_ST_THEME:
                data.enforceInterface(DESCRIPTOR);
                int cmd = data.readInt();
                Log.d(TAG, "TC_LUMEN_THEME:  cmd  1000 " + cmd);
                if (cmd == LUMEN_THEME_DISMISS) {
                    debugSwitcher(false);
                } else if (cmd == LUMEN_THEME_LAUNCH) {
                    debugSwitcher(true);
                } else if (cmd == LUMEN_THEME_START) {
                    String mode = data.readString();
                    debugTransact(mode);
                }
                reply.writeNoException();
                return true;
            // Lets Binder handle its built-in codes and reject unknown ones.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }




    /**
     * Each remote method obtains a request and a reply Parcel, writes DESCRIPTOR and its
     * arguments, and transacts. It then rethrows any service-side exception through readException.
     * Both parcels are recycled in finally, so they are released even when the call throws.
     */
    public static class Proxy implements IRKLumen {
        IBinder remote;
        /**
         * These colour tables are indexed [level][size], with 3 levels and 6 sizes. getRgb packs
         * one entry from each table into an RGB int.
         */
        static final int[][] mRedPool = new int[][]{{240, 100, 255, 120, 140, 255},
                {255, 120, 255, 135, 197, 255},
                {245, 80, 255, 80, 120, 255}};

        static final int[][] mGreenPool = new int[][]{
                {255, 160, 180, 255, 60, 180},
                {240, 140, 197, 210, 150, 210},
                {255, 100, 110, 255, 50, 140}};

        static final int[][] mBluePool = new int[][]{{250, 255, 190, 250, 255, 100},
                {245, 255, 170, 255, 255, 122},
                {255, 255, 130, 230, 255, 60}};

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Flags 0 makes the call synchronous, so it returns only after the service has run
         * attention and replied.
         */
        @Override
        public void attention(float value, int duration) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeFloat(value);
                data.writeInt(duration);

                remote.transact(TC_ATTENTION, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }


        /**
         * The stub reads the two ints as brightness and then delay, so mode arrives on the service
         * side as the delay argument.
         */
        @Override
        public void brightness(int level, int mode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(level);
                data.writeInt(mode);
                remote.transact(TC_BRIGHTNESS, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * The boolean travels as an int, 1 or 0, because the stub decodes it with readInt() == 1.
         */
        @Override
        public void setBrightness(int brightness, int delay, boolean uiCtrl) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(brightness);
                data.writeInt(delay);
                data.writeInt(uiCtrl ? 1 : 0);

                remote.transact(TC_BRIGHTNESS_WITH_UI_CTRL, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /*
        *  lumen theme api:  public interface when lumen at qualerix system
        * */
        @Override
        public void theme(int id, int effectId, int duration, int layer) throws RemoteException {
            // Writes four ints in the order id, effectId, duration, layer, which is the order the
            // TC_THEME case reads them.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(id);
                data.writeInt(effectId);
                data.writeInt(duration);
                data.writeInt(layer);
                remote.transact(TC_THEME, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        /**
         * For nlp, set alarm private api
         *
         * @param id        alarm 的标记
         * @param effectId  效果识别ID
         * @param duration  持续时间
         * @param params    效果参数
         */
        @Override
        public void setAlarmSphere(String id, int effectId, int duration, int[] params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(id);
                data.writeInt(effectId);
                data.writeInt(duration);
                // The count is written before the elements so the stub can size its array. The
                // do-while runs only when there is at least one element, and a null or empty array
                // is sent as count 0.
                if (params != null && params.length >= 1) {
                    data.writeInt(params.length);
                    int i = 0;
                    do {
                        data.writeInt(params[i]);
                    } while (++i < params.length);
                } else {
                    data.writeInt(0);
                }
                // FLAG_ONEWAY makes transact return without waiting for the service to run
                // setAlarmSphere.
                remote.transact(TC_SET_ALARM, data, reply, IBinder.FLAG_ONEWAY);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends only the interface token, with no arguments.
         */
        @Override
        public void hibernate() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TC_HIBERNATE, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Computed locally, with no transaction. level is clamped to the table rows: values below
         * 0 become 0, and 3 or more become 2. A size outside 0..5 yields 0.
         */
        @Override
        public int getRgb(int size, int level) {
            int ret = 0;
            int tmpLevel = level;
            if (level < 0) {
                tmpLevel = 0;
            }
            if (level >= 3) {
                tmpLevel = 2;
            }
            // Packs red into bits 16-23, green into bits 8-15 and blue into bits 0-7. For size 0
            // and level 0, the entries 240, 255 and 250 give 0xF0FFFA.
            if (size >= 0 && size < 6) {
                ret = mRedPool[tmpLevel][size] << 16;
                ret |= mGreenPool[tmpLevel][size] << 8;
                ret |= mBluePool[tmpLevel][size];
            }
            return ret;
        }

        /**
         * readException must run before readInt so that the stub's no-exception header is consumed
         * before the returned int.
         */
        @Override
        public int fetchTheme(int layer) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(layer);
                remote.transact(TC_FETCH_THEME, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sent one-way under TC_ST_THEME, so the call does not wait for the service to run
         * debugSwitcher.
         */
        @Override
        public void debugSwitcher(boolean on) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(on ? 1 : 0);
                // Writes 1 or 0, matching the LUMEN_THEME_LAUNCH and LUMEN_THEME_DISMISS commands
                // the stub dispatches on.
                remote.transact(TC_ST_THEME, data, reply, IBinder.FLAG_ONEWAY);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Uses the same one-way TC_ST_THEME code as debugSwitcher, told apart by command value 2.
         */
        @Override
        public void debugTransact(String mode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The stub reads the mode string only after this command value.
                data.writeInt(LUMEN_THEME_START);
                data.writeString(mode);
                remote.transact(TC_ST_THEME, data, reply, IBinder.FLAG_ONEWAY);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends only the token; the service replies with the int from its fetchSystemBrightness.
         */
        @Override
        public int fetchSystemBrightness() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TC_FETCH_BRIGHTNESS, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

        }

        /**
         * Synchronous call that passes the flag int unchanged to the service's loading method.
         */
        @Override
        public void loading(int flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(flag);
                remote.transact(TC_SET_LOADING, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

}
