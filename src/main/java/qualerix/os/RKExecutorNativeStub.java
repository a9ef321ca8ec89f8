/*
 * Receiving side of the executor binder. onTransact checks the interface token, reads arguments in
 * the order RKExecutorProxy writes them, and dispatches to the IRKExecutor methods or to four
 * extra abstract hooks. Codes the proxy sends one-way get no reply data. The launcher, settings
 * and top-package codes write a no-exception header for callers that read a reply. asInterface
 * returns either a local stub or a new RKExecutorProxy around the binder.
 */
package qualerix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import qualerix.pm.RKPackage;

public abstract class RKExecutorNativeStub extends Binder implements IRKExecutor {

    private static final String TAG = "RKExecutorNativeStub";

    /**
     * Shared descriptor: the proxy writes it as the interface token and every case here enforces
     * it, so both sides must use this exact string.
     */
    public static final String mDescriptor = "com.qualerix.RKExecutorService";

    /**
     * Offsets 0 to 11 from FIRST_CALL_TRANSACTION. The proxy refers to these same fields, so both
     * sides stay in step as long as neither hard-codes the numbers.
     */
    public static final int TRANSACT_START_INIT = IBinder.FIRST_CALL_TRANSACTION + 0;
    public static final int TRANSACT_NOTIFY_BOOT_COMPLETE = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACT_EXECUTE_LAST = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACT_NOTIFY_START_GUIDE = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACT_NOTIFY_START_IDLE = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACT_NOTIFY_START_SETTINGS = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int TRANSACT_NOTIFY_START_LAUNCHER = IBinder.FIRST_CALL_TRANSACTION + 6;
    public static final int TRANSACT_CLEAR_TASK_LIST = IBinder.FIRST_CALL_TRANSACTION + 7;
    public static final int TRANSACT_NOTIFY_TASK_STATUS_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 8;
    public static final int TRANSACT_COMMIT_TASK = IBinder.FIRST_CALL_TRANSACTION + 9;
    public static final int TRANSACT_NOTIFY_REMOTE_CLEAR_TASK = IBinder.FIRST_CALL_TRANSACTION + 10;
    public static final int TRANSACT_GET_TOP_PACKAGE = IBinder.FIRST_CALL_TRANSACTION + 11;

    public static IRKExecutor asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            // The result is cast to RKExecutorNativeStub, so a local interface registered under
            // this descriptor is expected to be that class; when there is no local match, a proxy
            // is returned.
            IRKExecutor iface = (RKExecutorNativeStub) obj.queryLocalInterface(mDescriptor);
            if (iface == null) {
                return new RKExecutorProxy(obj);
            }
            return iface;
        }
    }

    public String getInterfaceDescriptor() {
        return mDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACT_START_INIT:
                data.enforceInterface(mDescriptor);
                Log.i(TAG, "onTransactStartInit...");
                // START_INIT, BOOT_COMPLETE, START_GUIDE and START_SETTINGS only reach the
                // abstract hooks below. IRKExecutor has no matching methods, so RKExecutorProxy
                // never sends these codes.
                executorStart();
                return true;

            case TRANSACT_NOTIFY_BOOT_COMPLETE:
                data.enforceInterface(mDescriptor);
                Log.i(TAG, "onTransactBootComplete...");
                handleBootComplete();
                return true;

            case TRANSACT_EXECUTE_LAST:
                Log.i(TAG, "onTransactGetLastApp...");
                data.enforceInterface(mDescriptor);
                executeLast();
                return true;

            case TRANSACT_NOTIFY_START_GUIDE:
                data.enforceInterface(mDescriptor);
                startGuide();
                return true;

            case TRANSACT_NOTIFY_START_IDLE:
                data.enforceInterface(mDescriptor);
                startIdle();
                return true;

            case TRANSACT_NOTIFY_START_SETTINGS:
                data.enforceInterface(mDescriptor);
                // Only exactly 1 reads as true, which matches the proxy writing 1 or 0; any other
                // nonzero value reads as false.
                startSettings(1 == data.readInt());
                reply.writeNoException();
                return true;

            case TRANSACT_NOTIFY_START_LAUNCHER:
                data.enforceInterface(mDescriptor);
                startLauncher(1 == data.readInt());
                reply.writeNoException();
                return true;

            case TRANSACT_CLEAR_TASK_LIST:
                data.enforceInterface(mDescriptor);
                clearTaskList();
                return true;

            case TRANSACT_NOTIFY_TASK_STATUS_CHANGED:
                data.enforceInterface(mDescriptor);
                // Java evaluates arguments left to right, so the int, the two strings and the
                // binder are read in the same order the proxy writes them.
                handleReportTopTaskStatusChanged(data.readInt(), data.readString(), data.readString(), data.readStrongBinder());
                return true;

            case TRANSACT_COMMIT_TASK:
                data.enforceInterface(mDescriptor);
                commitTask(data.readString());
                return true;

            case TRANSACT_NOTIFY_REMOTE_CLEAR_TASK:
                data.enforceInterface(mDescriptor);
                notifyRemoteClearTask();
                return true;
            case TRANSACT_GET_TOP_PACKAGE: {
                data.enforceInterface(mDescriptor);
                // The header is written before the call, then a 1/0 presence flag, then the
                // package body. The proxy reads them in that order with readException, readInt and
                // createFromParcel.
                reply.writeNoException();
                RKPackage pkg = getCurrentTopPackage();
                if (pkg == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    pkg.writeToParcel(reply, 0);
                }
            }
            return true;
        }
        // Unknown codes go to Binder's default handling, which answers interface queries through
        // getInterfaceDescriptor.
        return super.onTransact(code, data, reply, flags);
    }

    protected abstract void executorStart();

    protected abstract void handleBootComplete();

    protected abstract void startGuide();

    protected abstract void startSettings(boolean flag);

}
