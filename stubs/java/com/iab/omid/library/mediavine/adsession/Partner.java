// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
