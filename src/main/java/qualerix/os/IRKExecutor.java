/*
 * Executor contract for launcher, idle and task-list control. RKExecutorProxy sends each of these
 * calls over a binder, and RKExecutorNativeStub decodes them on the receiving side.
 */
package qualerix.os;

import android.os.IBinder;
import android.os.IInterface;

import qualerix.pm.RKPackage;

public interface IRKExecutor extends IInterface {

    void startLauncher(boolean notifyServer);

    void startIdle();

    void executeLast();

    void clearTaskList();

    void commitTask(String taskID);

    void notifyRemoteClearTask();

    RKPackage getCurrentTopPackage();

    void handleReportTopTaskStatusChanged(int taskStatus, String packageName, String activityName, IBinder token);
}
