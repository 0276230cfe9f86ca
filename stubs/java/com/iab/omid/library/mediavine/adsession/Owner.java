// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
