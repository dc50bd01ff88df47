// Stand-in for the analytics SDK's event builder: it logs the events it is given.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {
    public final String event;
    public final int tid;
    public Bundle common;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        this.common = common;
        return this;
    }

    public void submit() {
        Log.d("AthenaCust", event + " " + tid + " " + common);
    }
}
