/*
 * Lists the light ring operations that a client proxy sends and a service stub carries out:
 * effects, brightness, themes, an alarm sphere, hibernation, loading, debug switches and queries
 * for theme and system brightness.
 */
package qualerix.os;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Light ring service; RKLumenNativeStub serves it and RKLumenNativeStub.Proxy calls it.
 */
public interface IRKLumen extends IInterface {

    void attention(float value, int duration) throws RemoteException;

    void brightness(int level, int mode) throws RemoteException;

    void setBrightness(int brightness, int delay, boolean uiCtrl) throws RemoteException;

    void theme(int id, int effectId, int duration, int layer) throws RemoteException;

    void setAlarmSphere(String id, int effectId, int duration, int[] params) throws RemoteException;

    void hibernate() throws RemoteException;

    /**
     * The only operation here that declares no RemoteException.
     */
    int getRgb(int size, int level);

    int fetchTheme(int layer) throws RemoteException;

    void debugSwitcher(boolean on) throws RemoteException;

    void debugTransact(String mode) throws RemoteException;

    int fetchSystemBrightness() throws RemoteException;

    void loading(int flag) throws RemoteException;
}
