/*
 * Creates an RKService subclass under Robolectric and binds to it. It then sends one one-way
 * transaction, code 666, carrying a JSON string, and expects onInit at create followed by
 * onNLPReceived with the same string.
 */
package qualerix.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RKServiceTest {

    /** A robot app's NLP service. */
    public static class AppService extends RKService {
        final List<String> heard = new ArrayList<>();

        @Override protected void onInit() { heard.add("init"); }
        @Override protected void onNLPReceived(String nlp) { heard.add(nlp); }
    }

    @Test
    public void nlpSentToTheBinderReachesTheApp() throws Exception {
        AppService service = Robolectric.buildService(AppService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // The parcel's interface token below has to match this descriptor.
        assertEquals(RKService.DESCRIPTOR, binder.getInterfaceDescriptor());

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(RKService.DESCRIPTOR);
        data.writeString("{\"intent\":\"play\"}");
        // A null reply works because the call is one-way. The assertion right after relies on
        // transact on a local binder running synchronously.
        binder.transact(666, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        assertEquals(List.of("init", "{\"intent\":\"play\"}"), service.heard);
    }
}
