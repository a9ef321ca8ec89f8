/*
 * Sender side of the executor binder: each IRKExecutor call is written into a parcel headed by the
 * shared descriptor token and sent with the matching RKExecutorNativeStub code. Every method first
 * checks that the remote binder is alive. If it is not, the method logs and returns without
 * sending, so getCurrentTopPackage returns null. startLauncher and getCurrentTopPackage wait for a
 * reply, and the rest are one-way with no reply parcel. All exceptions are caught and printed, so
 * a caller never sees a failure other than a null package.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import qualerix.pm.RKPackage;

class RKExecutorProxy implements IRKExecutor {

    private static final String TAG = "RKExecutorProxy";
    /**
     * Remote endpoint, set once in the constructor; asBinder returns it unchanged.
     */
    private IBinder binder;


    public RKExecutorProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void startLauncher(boolean notifyServer) {
        // The liveness check is only a snapshot. The binder can still die before transact, and the
        // catch below then absorbs the failure.
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "startLauncher: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            data.writeInt(notifyServer ? 1 : 0);
            // Synchronous, so readException can surface an exception from the receiver, which
            // writes a no-exception header for this code; any exception is only printed.
            binder.transact(RKExecutorNativeStub.TRANSACT_NOTIFY_START_LAUNCHER, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both parcels are recycled whether or not transact throws.
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void startIdle() {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "startIdle: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            // One-way: the call does not wait, and a null reply parcel is acceptable.
            binder.transact(RKExecutorNativeStub.TRANSACT_NOTIFY_START_IDLE, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void executeLast() {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "executeLast: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            // Same one-way pattern as startIdle; the receiver writes nothing back for this code.
            binder.transact(RKExecutorNativeStub.TRANSACT_EXECUTE_LAST, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void clearTaskList() {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "clearTaskList: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            binder.transact(RKExecutorNativeStub.TRANSACT_CLEAR_TASK_LIST, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void commitTask(String taskID) {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "commitTask: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            // A null taskID is written as a null string and arrives as null on the receiving side.
            data.writeString(taskID);
            binder.transact(RKExecutorNativeStub.TRANSACT_COMMIT_TASK, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public void notifyRemoteClearTask() {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "notifyRemoteClearTask: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            binder.transact(RKExecutorNativeStub.TRANSACT_NOTIFY_REMOTE_CLEAR_TASK, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public RKPackage getCurrentTopPackage() {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "getCurrentTopPackage: binder not alive");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            // A flag of 0 means no package. readException must come first because the receiver
            // writes its header before the presence flag.
            binder.transact(RKExecutorNativeStub.TRANSACT_GET_TOP_PACKAGE, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                // The return value is built before finally runs, so the reply is fully read before
                // it is recycled.
                return RKPackage.CREATOR.createFromParcel(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        // Reached when the flag is 0 or when an exception was caught.
        return null;
    }

    @Override
    public void handleReportTopTaskStatusChanged(int taskStatus, String packageName, String activityName, IBinder token) {
        if (!binder.isBinderAlive()) {
            Log.e(TAG, "handleReportTopTaskStatusChanged: binder not alive");
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RKExecutorNativeStub.mDescriptor);
            // Write order must match the receiver's reads: status int, package name, activity
            // name, then the token binder.
            data.writeInt(taskStatus);
            data.writeString(packageName);
            data.writeString(activityName);
            data.writeStrongBinder(token);
            binder.transact(RKExecutorNativeStub.TRANSACT_NOTIFY_TASK_STATUS_CHANGED, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
