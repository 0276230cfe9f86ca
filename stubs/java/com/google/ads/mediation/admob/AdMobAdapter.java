// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.ads.mediation.admob;

/** Only used as the key of a request's network extras bundle (AdMobAdapter.class). */
public final class AdMobAdapter {
}
