/*
 * Runs a robot app against StandInDevice. It installs the device, registers StandInService
 * handlers for the settings and volume services under their RemoteServiceHelper names, then looks
 * both services up by name and prints what their proxies return. Every serve call comes before the
 * lookups, so each proxy finds its handlers already in place.
 */
package qualerix.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qualerix.os.IRKSettings;
import qualerix.os.IRKVolumeManager;
import qualerix.service.util.RemoteServiceHelper;
import qualerix.standin.StandInDevice;
import qualerix.standin.StandInService;

/**
 * A robot app's part, on the stand-in device: it gets the settings and volume services by name and
 * prints what they answer. Run it with the README's second command.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotAppExample {

    @Test
    public void run() {
        StandInDevice.install();
        // Code 4 answers with a language string and code 8 with a master id. Each handler writes
        // the no-exception header first, so the caller's exception check passes before it reads
        // the string.
        StandInDevice.serve(RemoteServiceHelper.RK_SETTINGS, new StandInService()
                .on(4, (data, reply) -> { reply.writeNoException(); reply.writeString("en-US"); })
                .on(8, (data, reply) -> { reply.writeNoException(); reply.writeString("master-001"); }));
        // A one-element array lets both lambdas share a changing value that a captured local could
        // not hold. Each call on code 1 adds 10, so code 6 reads 40 after one such call instead of
        // 30.
        int[] level = {30};
        StandInDevice.serve(RemoteServiceHelper.RK_VOLUME, new StandInService()
                .on(1, (data, reply) -> { level[0] += 10; reply.writeNoException(); })
                .on(6, (data, reply) -> { reply.writeNoException(); reply.writeInt(level[0]); }));

        RemoteServiceHelper services = RemoteServiceHelper.instance();
        IRKSettings settings = (IRKSettings) services.getService(RemoteServiceHelper.RK_SETTINGS);
        IRKVolumeManager volume = (IRKVolumeManager) services.getService(RemoteServiceHelper.RK_VOLUME);

        System.out.println("language: " + settings.getLanguage());
        System.out.println("master:   " + settings.getMaster());
        System.out.println("volume:   " + volume.getStreamVolumeLevel());
        volume.setStreamVolumeUp(true);
        System.out.println("after up: " + volume.getStreamVolumeLevel());
    }
}
