package app.request;

import app.consent.ConsentStore;
import app.consent.model.ConsentSource;

/**
 * Groups the parts needed for one request; all four references are fixed once constructed.
 */
public final class RequestBundle {
    public final RequestParts requestParts;
    public final AdRequestHolder holder;
    public final MediaFile orientation;
    public final ConsentSource userState;

    public RequestBundle(RequestParts requestParts, AdRequestHolder holder, MediaFile orientation, ConsentStore userState) {
        this.requestParts = requestParts;
        this.holder = holder;
        this.orientation = orientation;
        this.userState = userState;
    }
}
