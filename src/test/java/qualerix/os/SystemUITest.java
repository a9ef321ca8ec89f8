/*
 * Checks that each IRKSystemUI call is written in the layout the system UI service reads. It runs
 * the same calls both through RKSystemUIProxy directly and through the RKSystemUI client, which
 * finds the service by name through StandInDevice's incubator. Both tests run the sequence in
 * present, turn each recorded call back into a line with decode, and compare the lines with
 * EXPECTED. The modal code answers with a fixed string so that modalOnScreen has something to
 * return.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qualerix.service.interfaces.RKSystemUI;
import qualerix.standin.StandInDevice;
import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SystemUITest {

    /**
     * One line per call, in present's order; a modal line reads the name, the rendered text or
     * "-", the style and a trailing int. presentChargingType(PWR_DC, 45) yields pwr_dc_3, 100
     * yields pwr_dc_5 and -10 yields pwr_dc_1, while PWR_AC picks pwr_ac_full at 100 but
     * pwr_ac_charging at 99; the final "request" comes from modalOnScreen.
     */
    private static final List<String> EXPECTED = Arrays.asList(
            "modal pwr_curr_level_4 73% normal 1",
            "modal pwr_lo_bat 5 normal 1",
            "modal pwr_dc_3 - normal 1",
            "modal pwr_dc_5 - normal 1",
            "modal pwr_dc_1 - normal 1",
            "modal pwr_ac_full - normal 1",
            "modal pwr_ac_charging - normal 1",
            "modal conn_wifi_open - normal 1",
            "modal conn_bt_open - normal 0",
            "modal conn_wifi_close - alert 0",
            "modal conn_bt_close - normal 1",
            "modal conn_wifi_okay - normal 1",
            "modal conn_wifi_failed - alert 0",
            "hud 0 1 0.5",
            "hud 1 0 0.25",
            "spine 1 wave",
            "spine 0 blink",
            "info 2 [ssid, sn] 1",
            "dismiss current_modal",
            "dismiss conn_wifi_open",
            "dismiss sys_info",
            "request");

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own service and
     * the two tests' call records never mix.
     */
    private final StandInService nebula = new StandInService().on(RKSystemUIProxy.TC_SEMI_MODAL, (data, reply) -> {
        reply.writeNoException();
        reply.writeString("conn_wifi_open");
    });

    @Test
    public void proxyWritesEachCallInOrder() throws RemoteException {
        present((IRKSystemUI) RKSystemUIProxy.asInterface(nebula));
    }

    @Test
    public void systemUIClientWritesEachCallInOrder() throws RemoteException {
        // The client finds the service by the name "nebula" through the incubator that install
        // returns, so the service must be served before retrieveInterface is called.
        StandInDevice.serve("nebula", nebula);
        RKSystemUI systemUI = new RKSystemUI(RuntimeEnvironment.getApplication(), "nebula", StandInDevice.install());
        assertTrue(systemUI.retrieveInterface());
        present((IRKSystemUI) systemUI.asInterface());
    }

    private void present(IRKSystemUI ui) throws RemoteException {
        // The calls are made in exactly EXPECTED's order, since the comparison is by position.
        ui.presentCurrBatLevel(73, false);
        ui.presentLoBatAlert(5, false);
        ui.presentChargingType(IRKSystemUI.PWR_DC, 45, false);
        ui.presentChargingType(IRKSystemUI.PWR_DC, 100, false);
        ui.presentChargingType(IRKSystemUI.PWR_DC, -10, false);
        ui.presentChargingType(IRKSystemUI.PWR_AC, 100, false);
        ui.presentChargingType(IRKSystemUI.PWR_AC, 99, false);
        ui.presentConnecting(IRKSystemUI.WIFI, true);
        ui.presentConnecting(IRKSystemUI.BLUETOOTH, false);
        ui.presentDisconnecting(IRKSystemUI.WIFI, true);
        ui.presentDisconnecting(IRKSystemUI.BLUETOOTH, false);
        ui.presentConnectionRet(IRKSystemUI.WIFI_OKAY, true);
        ui.presentConnectionRet(IRKSystemUI.WIFI_FAILED, false);
        ui.setVol(1, 0.5f);
        ui.setBr(0, 0.25f);
        ui.setAsr(IRKSystemUI.ASR_CMD_WAVE);
        ui.setEmoji(IRKSystemUI.EMOJI_BLINK);
        ui.presentSystemInfoPage(new String[] {"ssid", "sn"}, 2, true);
        ui.dismiss();
        ui.dismissConnecting(IRKSystemUI.WIFI);
        ui.dismissSystemInfoPage();
        // modalOnScreen sends a "ctrl_request" modal and returns the TC_SEMI_MODAL reply, which is
        // why "request" ends the list.
        assertEquals("conn_wifi_open", ui.modalOnScreen());

        List<String> sent = new ArrayList<>();
        for (StandInService.Call call : nebula.calls()) {
            sent.add(decode(call));
        }
        assertEquals(EXPECTED, sent);
    }

    /** Reads a call back in the layout that the system UI service reads. */
    private static String decode(StandInService.Call call) {
        Parcel data = call.data;
        data.enforceInterface(RKSystemUIProxy.DESCRIPTOR);
        // HUD and spine calls have their own codes and fixed layouts; every other code starts with
        // a modal name string that decides how the rest is read.
        if (call.code == RKSystemUIProxy.TC_HUD) {
            return "hud " + data.readInt() + " " + data.readInt() + " " + data.readFloat();
        }
        if (call.code == RKSystemUIProxy.TC_NEBULA) {
            return "spine " + data.readInt() + " " + data.readString();
        }
        String modal = data.readString();
        switch (modal) {
            case "ctrl_dismiss":
                return "dismiss " + data.readString();
            case "ctrl_request":
                return "request";
            case "sys_info": {
                int page = data.readInt();
                // sys_info writes the page, then an array length and that many strings, then an
                // int.
                String[] info = new String[data.readInt()];
                for (int i = 0; i < info.length; i++) {
                    info[i] = data.readString();
                }
                return "info " + page + " " + Arrays.toString(info) + " " + data.readInt();
            }
            default: {
                // A flag int of 1 means a rendered string follows; otherwise nothing is written
                // and the line shows "-".
                String render = data.readInt() == 1 ? data.readString() : "-";
                return "modal " + modal + " " + render + " " + data.readString() + " " + data.readInt();
            }
        }
    }
}
