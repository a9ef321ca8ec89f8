package qualerix.standin;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for any of the robot's system services (a device, not rebuilt here). It records each
 * call, answers each transaction code with what its caller sets, and can die like a remote binder.
 */
public class StandInService extends Binder {

    /** Writes the reply to one transaction code. */
    public interface Answer {
        void answer(Parcel data, Parcel reply) throws RemoteException;
    }

    /** One recorded call: its code, flags and a copy of its data, read from the start. */
    public static class Call {
        public final int code;
        public final int flags;
        public final Parcel data;

        Call(int code, int flags, Parcel data) {
            this.code = code;
            this.flags = flags;
            this.data = data;
        }
    }

    private final Map<Integer, Answer> answers = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<DeathRecipient> recipients = new ArrayList<>();
    private boolean alive = true;

    public StandInService on(int code, Answer answer) {
        answers.put(code, answer);
        return this;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The last call made with this code, or null. */
    public synchronized Call last(int code) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).code == code) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Dies as a remote service would: its death recipients are told, and calls fail. */
    public void die() {
        List<DeathRecipient> told;
        synchronized (this) {
            alive = false;
            told = new ArrayList<>(recipients);
            recipients.clear();
        }
        for (DeathRecipient recipient : told) {
            recipient.binderDied();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Answer answer;
        synchronized (this) {
            if (!alive) {
                throw new DeadObjectException();
            }
            Parcel copy = Parcel.obtain();
            copy.appendFrom(data, 0, data.dataSize());
            copy.setDataPosition(0);
            calls.add(new Call(code, flags, copy));
            answer = answers.get(code);
        }
        if (answer != null) {
            answer.answer(data, reply);
        }
        // Any code counts as handled; Android's Binder.onTransact returns false for codes it does
        // not know.
        return true;
    }

    @Override
    public synchronized void linkToDeath(DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public synchronized boolean isBinderAlive() {
        return alive;
    }
}
