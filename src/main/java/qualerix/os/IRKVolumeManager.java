/*
 * Volume contract: set or step the stream level, or jump it to max or min, each optionally showing
 * UI, plus night mode on and off.
 */
package qualerix.os;

import android.os.IInterface;

public interface IRKVolumeManager extends IInterface {
    void setStreamVolLevel(int level, boolean showUI);

    int getStreamVolumeLevel();

    void setStreamVolumeDown(boolean showUI);

    void setStreamVolumeUp(boolean showUI);

    void setStreamVolumeMax(boolean showUI);

    void setStreamVolumeMin(boolean showUI);

    void setNightMode(boolean enable);

    boolean getNightMode();
}
