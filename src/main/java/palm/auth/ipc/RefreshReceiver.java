/*
 * Triggers TokenRefresher.refreshIfNeed on every tenth time-tick broadcast and on each
 * connectivity change except the first. Both counters live on this receiver instance.
 */
package palm.auth.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class RefreshReceiver extends BroadcastReceiver {
    public boolean skipFirstConnectivity = true;
    public int tickCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            this.tickCount += 1;
            // TIME_TICK arrives once a minute, so ticks 1 to 9 return and tick 10 refreshes,
            // roughly every ten minutes.
            if (tickCount % 10 != 0) {
                return;
            }
            TokenRefresher.getInstance(context).refreshIfNeed();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (skipFirstConnectivity) {
                // 忽略首次收到的网络变化广播
                skipFirstConnectivity = false;
                return;
            }
            // Every connectivity broadcast after the first triggers a check, whether the network
            // came up or went down.
            TokenRefresher.getInstance(context).refreshIfNeed();
        }
    }
}
