// Stand-in for the GSLB (server load balancing) SDK's set-up: it logs the hosts it is given.
package com.transsion.gslb;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class GslbSdk {

    public static void init(Context context, String[] hosts, Object listener) {
        Log.d("GslbSdk", "init " + Arrays.toString(hosts));
    }
}
