/*
 * Groups request parts, the request holder, an orientation media file and a consent store. The
 * constructor takes a ConsentStore but keeps it as its ConsentSource type.
 */
package app.request;

import app.consent.ConsentStore;
import app.consent.model.ConsentSource;

public final class RequestBundle {
    public final RequestParts requestParts;
    public final AdRequestHolder holder;
    public final MediaFile orientation;
    public final ConsentSource consentSource;

    public RequestBundle(RequestParts requestParts, AdRequestHolder holder, MediaFile orientation, ConsentStore consentSource) {
        this.requestParts = requestParts;
        this.holder = holder;
        this.orientation = orientation;
        this.consentSource = consentSource;
    }
}
