/* Stand-in for Google Mobile Ads (stubs/): the status that initialisation completes with. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
