// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
