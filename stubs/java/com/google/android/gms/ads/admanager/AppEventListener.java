// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    /** data is never null; the stand-in sends a JSON object. */
    void onAppEvent(String name, String data);
}
