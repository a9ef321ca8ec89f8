/*
 * Acts as a client-side Binder proxy. It turns calls on IRKSettings into transactions on a remote
 * settings service, and it receives Bluetooth state callbacks back from that service. Each
 * outgoing method checks the remote binder, writes the interface token into a pooled Parcel and
 * sends it with a fixed code. It then reads any reply and recycles the parcels in finally,
 * printing failures and returning a default value. Registering a listener hands the inner
 * RKBluetoothClient binder to the service, which calls it on a binder thread. That client unpacks
 * each event and posts a Message to RKBtHandler on the main looper, which forwards it to the
 * single stored listener. Listener callbacks therefore run on the main thread, in posting order,
 * and only after registration has sent the client binder.
 */
package qualerix.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Implements IRKSettings directly on a raw IBinder. The only state shared between calls is the
 * remote binder, the callback binder, the handler and the one listener slot.
 */
public class RKSettingsProxy implements IRKSettings {
    /**
     * Written as the first item of every outgoing request parcel, before any arguments, by all of
     * the transacting methods below.
     */
    private static final String DESCRIPTOR = "com.qualerix.rksettings.RemoteSettingsServices";
    /**
     * Token the service must place at the start of each callback parcel.
     * RKBluetoothClient.onTransact enforces it in every handled case and rejects a parcel that
     * carries any other token.
     */
    private static final String BT_CLIENT_DESCRIPTOR = "com.qualerix.rksettings.btclient";
    private static final String TAG = "RKSettingsProxy";
    /**
     * Callback codes the service sends to RKBluetoothClient. They count up from
     * FIRST_CALL_TRANSACTION, +0 through +6, so the sender and this switch must agree on that
     * exact order.
     */
    public static final int TRANSACTION_NOTIFY_BT_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_NOTIFY_BT_CONNECTION_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_NOTIFY_A2DP_CONNECTION_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_NOTIFY_AVRCP_CONTROLLER_CONNECTION_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_NOTIFY_TRACK_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACTION_NOTIFY_A2DP_AUDIO_CONFIG_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int TRANSACTION_NOTIFIY_A2DP_PLAY_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 6;

    /**
     * Message.what values used only between the binder-thread senders and RKBtHandler. They just
     * need to differ from each other, so the unused value 5 changes nothing.
     */
    private static final int MSG_BT_STATE_CHANGED                   = 0;
    private static final int MSG_BT_CONN_CHANGED                    = 1;
    private static final int MSG_BT_A2DP_CONN_CHANGED               = 2;
    private static final int MSG_BT_AVRCP_CONN_CHANGED              = 3;
    private static final int MSG_BT_AVRCP_TRACK_CHANGED             = 4;
    private static final int MSG_BT_A2DP_PLAY_CHANGED               = 6;

    /**
     * Callback binder handed to the service on registration. It is created once per proxy, so
     * registering again sends the same binder object each time.
     */
    private RKBluetoothClient mRKBluetoothClient;
    /**
     * Single listener slot shared by registration and RKBtHandler. It is replaced on each
     * registration, and events are silently dropped while it is null.
     */
    private RKBluetoothStateListener mRKBluetoothStateListener = null;

    /**
     * Remote service binder. When it is null, every call logs and returns its default value
     * without transacting.
     */
    private IBinder proxy;
    private Handler mBtHandler;

    /**
     * Binds the handler to the main looper so listener callbacks land on the main thread, even
     * though Binder delivers callbacks on a pool thread. A null object is accepted here, and each
     * call checks for it.
     */
    public RKSettingsProxy(IBinder object) {
        mBtHandler = new RKBtHandler(Looper.getMainLooper());

        mRKBluetoothClient = new RKBluetoothClient();

        proxy = object;
    }

    /**
     * Called on a binder thread from RKBluetoothClient. The previous and current states ride in
     * arg1 and arg2, and RKBtHandler reads them back in that order. The four int-pair senders
     * below follow the same layout.
     */
    private void onBtStateChanged(int prevState, int currentState) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Message msg = mBtHandler.obtainMessage(MSG_BT_STATE_CHANGED);
        msg.arg1 = prevState;
        msg.arg2 = currentState;
        mBtHandler.sendMessage(msg);
    }

    private void onBtConnectionStateChanged(int prevState, int currentState) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Message msg = mBtHandler.obtainMessage(MSG_BT_CONN_CHANGED);
        msg.arg1 = prevState;
        msg.arg2 = currentState;
        mBtHandler.sendMessage(msg);
    }

    private void onBtA2dpConnectionStateChanged(int prevState, int currentState) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Message msg = mBtHandler.obtainMessage(MSG_BT_A2DP_CONN_CHANGED);
        msg.arg1 = prevState;
        msg.arg2 = currentState;
        mBtHandler.sendMessage(msg);
    }

    private void onBtAvrcpConnectionStateChanged(int prevState, int currentState) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Message msg = mBtHandler.obtainMessage(MSG_BT_AVRCP_CONN_CHANGED);
        msg.arg1 = prevState;
        msg.arg2 = currentState;
        mBtHandler.sendMessage(msg);
    }

    /**
     * Four values do not fit in arg1 and arg2, so they travel in a Bundle. The key strings must
     * match those read in RKBtHandler, or the listener receives false and nulls instead of the
     * track data.
     */
    private void onBtAvrcpTrackStateChanged(boolean first, String attrAlbum, String attrTitle, String attrArtist) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("first", first);
        bundle.putString("attrAlbum", attrAlbum);
        bundle.putString("attrTitle", attrTitle);
        bundle.putString("attrArtist", attrArtist);
        Message msg = mBtHandler.obtainMessage(MSG_BT_AVRCP_TRACK_CHANGED);
        msg.setData(bundle);
        mBtHandler.sendMessage(msg);
    }

    private void onBtA2dpPlayStateChanged(int prevState, int currentState) {
        if (mBtHandler == null) {
            Log.e(TAG, "bt handler is null!");
            return;
        }
        Message msg = mBtHandler.obtainMessage(MSG_BT_A2DP_PLAY_CHANGED);
        msg.arg1 = prevState;
        msg.arg2 = currentState;
        mBtHandler.sendMessage(msg);
    }

    /**
     * Wraps any binder in a fresh proxy without looking for a local implementation. Each call
     * therefore yields its own client binder, handler and listener slot.
     */
    public static IInterface asInterface(IBinder object) {
        return new RKSettingsProxy(object);
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote service binder, not the RKBluetoothClient callback binder.
        return proxy;
    }

    @Override
    public void registerBluetoothProfileStateChangeListener(
            RKBluetoothStateListener listener) {
        // Stores the listener and then sends the client binder with code 37, waiting for the
        // reply. Passing null clears the slot but still sends the binder, so later events arrive
        // and are dropped by the handler.
        Log.i(TAG, "register bt listener");
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        } else if (mRKBluetoothStateListener != null) {
            Log.w(TAG, "override current bt listener");
        }

        // Assigned before the transaction and never rolled back, so the listener stays stored even
        // if the transaction below throws.
        mRKBluetoothStateListener = listener;

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Gives the service a reference to RKBluetoothClient, which it then uses to send the
            // TRANSACTION_NOTIFY_* codes back.
            data.writeStrongBinder(mRKBluetoothClient);
            proxy.transact(37, data, reply, 0);
            // Rethrows any exception the service wrote into the reply. The catch below only prints
            // it, so the caller cannot tell whether registration succeeded.
            reply.readException();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int getEnvState() {
        // Returns 0 both when there is no proxy and when the call fails, so 0 also stands for
        // failure here.
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return 0;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // Starts at 0 so that a failure anywhere in the try leaves 0 as the returned value.
        int state = 0;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(16, data, reply, 0);
            reply.readException();
            state = reply.readInt();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return state;

    }

    @Override
    public void checkPowerOnBoot() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A oneway transact returns once the request is queued and carries no reply. Only the
            // data parcel is needed, and service-side errors are never seen here.
            proxy.transact(21, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void disconnectWifi() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Oneway like checkPowerOnBoot, so the caller gets no confirmation that the disconnect
            // happened.
            proxy.transact(20, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public boolean isWifiDisconnectedInUse() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return false;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The caller blocks until the service replies, because the flags are 0.
            proxy.transact(19, data, reply, 0);
            reply.readException();
            // Only a reply of exactly 1 counts as true, so 0 or 2 both yield false. Returning from
            // inside try still runs finally, so both parcels are recycled.
            return reply.readInt() == 1;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return false;
    }

    @Override
    public int getIdleType() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            // Returns -1 when there is no proxy and also when the call fails, matching the
            // fallback at the end.
            return -1;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(24, data, reply, 0);
            reply.readException();
            // The int is read before finally recycles the reply, so the returned value is already
            // copied out.
            return reply.readInt();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return -1;
    }

    @Override
    public String whereIsQualerix() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            // Returns null without a proxy. A failed call also returns null, and so does a null
            // string written by the service, because readString gives null in that case.
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(22, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return null;
    }

    @Override
    public int getHibernateTime() {

        // Same pattern as getIdleType, with -1 returned both for a missing proxy and for a failed
        // call.
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return -1;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(26, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return -1;
    }

    @Override
    public String getMaster() {

        if (proxy == null) {
            Log.e(TAG, "cannot get settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Same request and reply shape as getRegion and getLanguage; only the transaction code
            // differs.
            proxy.transact(8, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return null;
    }

    @Override
    public String getRegion() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Returns the service's string or null. Null covers a missing proxy, a failure, and a
            // null value written by the service.
            proxy.transact(5, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return null;
    }

    @Override
    public String getLanguage() {

        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Identical to getRegion except for the code, so the reply layout must also be a
            // single string.
            proxy.transact(4, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return null;
    }

    @Override
    public void bluetoothAvrcpPlay() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        // Only a data parcel is obtained, because oneway calls have no reply to recycle.
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // These media-control calls are fire-and-forget like checkPowerOnBoot, so no reply is
            // read.
            proxy.transact(30, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpStop() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Fire-and-forget like bluetoothAvrcpPlay. The caller cannot know whether playback
            // stopped.
            proxy.transact(31, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpPause() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Oneway, so successive media commands are queued without waiting for one another.
            proxy.transact(32, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpForward() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Same oneway request with only the interface token as payload.
            proxy.transact(33, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpBackward() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Same oneway request with only the interface token as payload.
            proxy.transact(34, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpVolDown() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Oneway request sent with code 36; the volume-up method below uses 35.
            proxy.transact(36, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void bluetoothAvrcpVolUp() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return;
        }

        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Oneway request sent with code 35, carrying the interface token and nothing else.
            proxy.transact(35, data, null, IBinder.FLAG_ONEWAY);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public RKAvrcpAttr bluetoothQueryAvrcpAttr() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The reply layout is a count, then that many id and value pairs, then a trailing int
            // flag.
            proxy.transact(38, data, reply, 0);
            reply.readException();
            int count = reply.readInt();
            // A zero count returns null, the same result as a failure, rather than an empty
            // RKAvrcpAttr.
            if (count == 0) {
                Log.e(TAG, "length is 0");
                return null;
            }
            // Each entry holds at least an int id and an int string-length prefix, so it needs 8
            // bytes or more. With 40 bytes left, a count of 5 passes and 6 is rejected. Negative
            // counts are also rejected before any array is allocated.
            if (count < 0 || count > reply.dataAvail() / 8) {
                Log.e(TAG, "invalid length " + count);
                return null;
            }
            // The arrays only hold the pairs while they are read; the result is carried in attr.
            int[] ids = new int[count];
            String[] values = new String[count];
            RKAvrcpAttr attr = new RKAvrcpAttr();
            // each entry is an attribute id (1 title, 2 artist, 3 album) followed by its value
            for (int i = 0; i < count; i++) {
                ids[i] = reply.readInt();
                values[i] = reply.readString();
                // Ids other than 1, 2 and 3 are read and ignored. If an id repeats, the later
                // value overwrites the earlier one.
                if (ids[i] == 3)
                    attr.album = values[i];
                if (ids[i] == 1)
                    attr.title = values[i];
                if (ids[i] == 2)
                    attr.artist = values[i];
            }
            // The flag is read only after all count entries are consumed. A count that disagrees
            // with the entries actually written would therefore misread this value.
            attr.first = reply.readInt() == 1;

            return attr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return null;
    }

    @Override
    public RKBtState bluetoothQueryBtState() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RKBtState btState = null;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 39 is the first of the five state queries (39 to 43), and all of them share
            // this reply layout.
            proxy.transact(39, data, reply, 0);
            reply.readException();
            int prevState = reply.readInt();
            int currState = reply.readInt();
            btState = new RKBtState();
            btState.prevState = prevState;
            btState.currentState = currState;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return btState;

    }

    @Override
    public RKBtState bluetoothQueryBtConnState() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RKBtState btState = null;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(40, data, reply, 0);
            reply.readException();
            int prevState = reply.readInt();
            int currState = reply.readInt();
            btState = new RKBtState();
            btState.prevState = prevState;
            btState.currentState = currState;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return btState;
    }

    @Override
    public RKBtState bluetoothQueryBtAvrcpConnState() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RKBtState btState = null;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(42, data, reply, 0);
            reply.readException();
            int prevState = reply.readInt();
            int currState = reply.readInt();
            btState = new RKBtState();
            btState.prevState = prevState;
            btState.currentState = currState;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return btState;
    }

    @Override
    public RKBtState bluetoothQueryBtA2dpConnState() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RKBtState btState = null;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(41, data, reply, 0);
            reply.readException();
            int prevState = reply.readInt();
            int currState = reply.readInt();
            btState = new RKBtState();
            btState.prevState = prevState;
            btState.currentState = currState;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return btState;
    }

    @Override
    public RKBtState bluetoothQueryBtA2dpPlayState() {
        if (proxy == null) {
            Log.e(TAG, "cannot find settings proxy");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RKBtState btState = null;

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            proxy.transact(43, data, reply, 0);
            reply.readException();
            int prevState = reply.readInt();
            int currState = reply.readInt();
            btState = new RKBtState();
            btState.prevState = prevState;
            btState.currentState = currState;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return btState;
    }

    /**
     * Receives callbacks from the service on a binder thread. Each handled case checks the token
     * and reads arguments in the order the service wrote them. It then hands them to the matching
     * on* method and returns true without writing any reply.
     */
    private class RKBluetoothClient extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_NOTIFY_BT_STATE_CHANGED: {
                    // enforceInterface throws a SecurityException if the token differs, so a
                    // mismatched parcel never reaches onBtStateChanged.
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    int prevState = data.readInt();
                    int currentState = data.readInt();
                    onBtStateChanged(prevState, currentState);
                    // Returning true tells Binder the code was handled, even though the reply
                    // parcel stays empty.
                    return true;
                }
                case TRANSACTION_NOTIFY_BT_CONNECTION_STATE_CHANGED: {
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    int prevState = data.readInt();
                    int currentState = data.readInt();
                    onBtConnectionStateChanged(prevState, currentState);
                    return true;
                }
                case TRANSACTION_NOTIFY_A2DP_CONNECTION_STATE_CHANGED: {
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    int prevState = data.readInt();
                    int currentState = data.readInt();
                    onBtA2dpConnectionStateChanged(prevState, currentState);
                    return true;
                }
                case TRANSACTION_NOTIFY_AVRCP_CONTROLLER_CONNECTION_STATE_CHANGED: {
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    int prevState = data.readInt();
                    int currentState = data.readInt();
                    onBtAvrcpConnectionStateChanged(prevState, currentState);
                    return true;
                }
                case TRANSACTION_NOTIFY_TRACK_STATE_CHANGED: {
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    // These stay null for any of the three ids the callback does not include.
                    String album = null;
                    String title = null;
                    String artist = null;
                    int count = data.readInt();
                    // A zero count is still reported as handled, but no message is posted, so the
                    // listener hears nothing for this callback.
                    if (count == 0) {
                        Log.w(TAG, "track state changed with size 0");
                        return true;
                    }
                    // Uses the same 8-bytes-per-entry bound as bluetoothQueryAvrcpAttr. An invalid
                    // count is acknowledged with true and otherwise ignored.
                    if (count < 0 || count > data.dataAvail() / 8) {
                        Log.w(TAG, "track state changed with invalid size " + count);
                        return true;
                    }
                    int[] ids = new int[count];
                    String[] values = new String[count];
                    for (int i = 0; i < count; i++) {
                        ids[i] = data.readInt();
                        values[i] = data.readString();
                        if (ids[i] == 3)
                            album = values[i];
                        if (ids[i] == 1)
                            title = values[i];
                        if (ids[i] == 2)
                            artist = values[i];
                    }
                    // The flag follows the entries. Only a value of exactly 1 makes first true.
                    boolean first = (data.readInt() == 1);
                    onBtAvrcpTrackStateChanged(first, album, title, artist);
                    return true;
                }
                case TRANSACTION_NOTIFIY_A2DP_PLAY_STATE_CHANGED: {
                    data.enforceInterface(BT_CLIENT_DESCRIPTOR);
                    int prevState = data.readInt();
                    int currentState = data.readInt();
                    onBtA2dpPlayStateChanged(prevState, currentState);
                    return true;
                }
                default:
                    // Codes not matched above go to Binder's default handling, including
                    // TRANSACTION_NOTIFY_A2DP_AUDIO_CONFIG_CHANGED. That default answers the
                    // standard system codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Runs on the main looper. Each message maps to one listener method, with arg1 as the previous
     * state and arg2 as the current state.
     */
    private class RKBtHandler extends Handler {

        public RKBtHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
            case MSG_BT_STATE_CHANGED:
                // The listener is read when the message is handled, not when it was posted. An
                // event queued before a re-registration therefore goes to the new listener.
                if (mRKBluetoothStateListener != null)
                    mRKBluetoothStateListener.onBluetoothStateChanged(msg.arg1, msg.arg2);
                break;
            case MSG_BT_CONN_CHANGED:
                if (mRKBluetoothStateListener != null)
                    mRKBluetoothStateListener.onBluetoothConnectionStateChanged(msg.arg1, msg.arg2);
                break;
            case MSG_BT_A2DP_CONN_CHANGED:
                if (mRKBluetoothStateListener != null)
                    mRKBluetoothStateListener.onBluetoothA2dpConnectionStateChanged(msg.arg1, msg.arg2);
                break;
            case MSG_BT_AVRCP_CONN_CHANGED:
                if (mRKBluetoothStateListener != null)
                    mRKBluetoothStateListener.onBluetoothAvrcpControllerConnectionStateChanged(msg.arg1, msg.arg2);
                break;
            case MSG_BT_AVRCP_TRACK_CHANGED:
                if (mRKBluetoothStateListener != null) {
                    Bundle data = msg.getData();
                    // getBoolean and getString return false and null for missing keys, so the
                    // values fall back to those if the sender's key names ever differ.
                    boolean first = data.getBoolean("first");
                    String album = data.getString("attrAlbum");
                    String title = data.getString("attrTitle");
                    String artist = data.getString("attrArtist");
                    // The listener takes title, artist, album here, unlike the album-first order
                    // that onBtAvrcpTrackStateChanged received them in.
                    mRKBluetoothStateListener.onBluetoothAvrcpControllerTrackChanged(first, title, artist, album);
                }
                break;
            case MSG_BT_A2DP_PLAY_CHANGED:
                if (mRKBluetoothStateListener != null)
                    mRKBluetoothStateListener.onBluetoothA2dpPlayStateChanged(msg.arg1, msg.arg2);
                break;
            // Unknown what values are ignored.
            default:
                break;
            }
        }
    }
}
