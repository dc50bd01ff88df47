// Stand-in for the analytics SDK's set-up: it logs what it is given.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

public class AthenaAnalytics {

    public static void init(Context context, String channel, int tid, boolean debug) {
        Log.d("AthenaAnalytics", "init " + context.getPackageName() + " " + channel + " " + tid + " " + debug);
    }
}
