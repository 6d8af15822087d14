/* Stand-in for Tag Manager's install-referrer receiver (stubs/): logs the referrer it is given. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends CampaignTrackingReceiver {
}
