/*
 * Keeps an activity open until a broadcast with the finish action arrives; the inner receiver then
 * calls finish() on the enclosing activity. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives as long as the activity.
 */
package qualerix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Activity that stays open until the broadcast "com.qualerix.service.idle.FINISH_IDLE_ACTIVITY"
 * arrives, then finishes itself.
 */
public class RKIdleActivity extends Activity {

    private ExitIdleEventReceiver mReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new ExitIdleEventReceiver();
        IntentFilter intentFilter = new IntentFilter("com.qualerix.service.idle.FINISH_IDLE_ACTIVITY");
        // A null permission lets any sender deliver this action, and a null handler runs onReceive
        // on the main thread.
        registerReceiver(mReceiver, intentFilter, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver!= null) {
            unregisterReceiver(mReceiver);
        }
    }

    public class ExitIdleEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
