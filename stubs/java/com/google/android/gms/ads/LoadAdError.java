// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads;

/** Why a load failed. Tests build one and hand it to a nextLoadError hook. */
public final class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ", domain=" + domain + ")";
    }
}
