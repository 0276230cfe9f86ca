// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    /** Set for HTML sessions, null for native ones. */
    public final WebView webView;
    /** OM SDK JS content; set for native sessions, null for HTML ones. */
    public final String omidJsScriptContent;
    /** Empty for HTML sessions. */
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources == null
                ? Collections.<VerificationScriptResource>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(verificationScriptResources));
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, webView, null, null, contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner,
            String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources,
            String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources,
                contentUrl, customReferenceData);
    }
}
