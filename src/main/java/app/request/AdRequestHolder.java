/*
 * Bundles the config holder, request builder, orientation media file, media type and SDK state
 * holder into final fields, set once in the constructor with no behavior.
 */
package app.request;

public final class AdRequestHolder {
    public final ConfigHolder configHolder;
    public final AdRequestBuilder requestBuilder;
    public final MediaFile orientation;
    public final MediaType mediaType;
    public final SdkStateHolder sdkState;

    public AdRequestHolder(ConfigHolder configHolder, AdRequestBuilder requestBuilder, MediaFile orientation, MediaType mediaType, SdkStateHolder sdkState) {
        this.configHolder = configHolder;
        this.requestBuilder = requestBuilder;
        this.orientation = orientation;
        this.mediaType = mediaType;
        this.sdkState = sdkState;
    }
}
