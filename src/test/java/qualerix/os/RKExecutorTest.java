/*
 * Checks that the client from RKExecutorNativeStub.asInterface passes each executor call through
 * to the stub's overrides with its arguments. It also checks that a service reporting itself dead
 * receives none of them. Executor records each call as text in heard, keeps the last token and
 * hands out whatever RKPackage sits in top. The first test compares arguments and order in one
 * list, checks the token's identity and reads the top package's fields. The second test turns
 * alive off before making any call.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qualerix.pm.RKPackage;

@RunWith(RobolectricTestRunner.class)
public class RKExecutorTest {

    /** The robot's executor service, as it would extend the stub. */
    static class Executor extends RKExecutorNativeStub {
        final List<String> heard = new ArrayList<>();
        IBinder token;
        RKPackage top;
        boolean alive = true;

        /**
         * Lets a test make the binder report itself dead. With it false, deadBinderSendsNothing
         * expects no call in heard and a null top package.
         */
        @Override public boolean isBinderAlive() { return alive; }
        @Override protected void executorStart() { heard.add("start"); }
        @Override protected void handleBootComplete() { heard.add("boot"); }
        @Override protected void startGuide() { heard.add("guide"); }
        @Override protected void startSettings(boolean flag) { heard.add("settings " + flag); }
        @Override public void startLauncher(boolean notifyServer) { heard.add("launcher " + notifyServer); }
        @Override public void startIdle() { heard.add("idle"); }
        @Override public void executeLast() { heard.add("last"); }
        @Override public void clearTaskList() { heard.add("clear"); }
        @Override public void commitTask(String taskID) { heard.add("commit " + taskID); }
        @Override public void notifyRemoteClearTask() { heard.add("remote clear"); }
        @Override public RKPackage getCurrentTopPackage() { return top; }
        @Override
        public void handleReportTopTaskStatusChanged(int taskStatus, String packageName, String activityName, IBinder token) {
            heard.add("report " + taskStatus + " " + packageName + "/" + activityName);
            this.token = token;
        }
    }

    @Test
    public void callsReachTheExecutorWithTheirArguments() {
        Executor service = new Executor();
        IRKExecutor executor = RKExecutorNativeStub.asInterface(service);
        // A fresh Binder lets assertSame below show that this very object reaches the service.
        IBinder token = new Binder();
        executor.startLauncher(true);
        executor.startIdle();
        executor.executeLast();
        executor.clearTaskList();
        executor.commitTask("task-7");
        executor.notifyRemoteClearTask();
        executor.handleReportTopTaskStatusChanged(2, "com.robot.music", "com.robot.music.Player", token);
        assertEquals(Arrays.asList("launcher true", "idle", "last", "clear", "commit task-7", "remote clear",
                "report 2 com.robot.music/com.robot.music.Player"), service.heard);
        assertSame(token, service.token);

        // top is still null, so the client must return null when the service has no top package.
        assertNull(executor.getCurrentTopPackage());
        // The fields are set after the first query, so the second call shows that both names cross
        // back intact.
        service.top = new RKPackage();
        service.top.packageName = "com.robot.music";
        service.top.activityName = "com.robot.music.Player";
        RKPackage top = executor.getCurrentTopPackage();
        assertEquals("com.robot.music", top.packageName);
        assertEquals("com.robot.music.Player", top.activityName);
    }

    @Test
    public void deadBinderSendsNothing() {
        Executor service = new Executor();
        IRKExecutor executor = RKExecutorNativeStub.asInterface(service);
        // top is set even though the binder is dead, so the null expected below comes from the
        // dead-binder path and not from an empty field.
        service.alive = false;
        service.top = new RKPackage();
        executor.startLauncher(false);
        executor.commitTask("task-8");
        // A null token is harmless here because nothing is expected to reach the service.
        executor.handleReportTopTaskStatusChanged(1, "p", "a", null);
        assertNull(executor.getCurrentTopPackage());
        assertTrue(service.heard.isEmpty());
    }
}
