/* Stand-in for Google Analytics' campaign receiver (stubs/): logs the install referrer it is given. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTracking", "referrer " + intent.getStringExtra("referrer"));
    }
}
