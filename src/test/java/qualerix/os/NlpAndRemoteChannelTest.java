/*
 * Drives two client proxies against StandInService. RKnlpStubProxy sends ASR text and an app id on
 * code 2 and returns the service's string, and it sends initLocalCache one-way on code 3.
 * RKRemoteChannelProxy puts a report for the phone on FIRST_CALL_TRANSACTION + 2 with the channel
 * token.
 */
package qualerix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qualerix.standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class NlpAndRemoteChannelTest {

    @Test
    public void asrGoesToNlpAndCacheIsInitialised() throws RemoteException {
        StandInService service = new StandInService().on(2, (data, reply) -> {
            // enforceInterface fails the call if the proxy wrote another token, and the two reads
            // fix the argument order: ASR text first, then app id.
            data.enforceInterface("com.qualerix.RKnlpStubService");
            String asr = data.readString();
            String appId = data.readString();
            reply.writeNoException();
            reply.writeString("{\"asr\":\"" + asr + "\",\"app\":\"" + appId + "\"}");
        });
        IRKnlpStub nlp = (IRKnlpStub) RKnlpStubProxy.asInterface(service);
        assertEquals("{\"asr\":\"play music\",\"app\":\"music\"}", nlp.ASRToNLP("play music", "music"));
        nlp.initLocalCache();
        assertEquals(IBinder.FLAG_ONEWAY, service.last(3).flags);

        // A proxy built on no binder returns null instead of throwing.
        assertNull(new RKnlpStubProxy(null).ASRToNLP("play music", "music"));
    }

    @Test
    public void reportReachesThePhoneChannel() {
        StandInService service = new StandInService();
        new RKRemoteChannelProxy(service).reportToPhone("battery low");
        StandInService.Call call = service.last(IBinder.FIRST_CALL_TRANSACTION + 2);
        assertNotNull(call);
        Parcel data = call.data;
        data.enforceInterface("com.qualerix.remotechannel.service.IRemoteChannel");
        assertEquals("battery low", data.readString());
    }
}
