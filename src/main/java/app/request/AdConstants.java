/*
 * Holds shared immutable lists: video MIME types, video protocol codes, two size lists and an
 * empty list.
 */
package app.request;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AdConstants {
    /**
     * The lists are raw types; the size and protocol lists hold Integer values built in the static
     * block, and videoMimeTypes holds String.
     */
    public static final List defaultSizes;
    public static final List fallbackSizes;
    public static final List videoProtocols;
    public static final List videoMimeTypes = CollectionsKt.listOf((Object[]) new String[]{"video/mp4", "video/3gpp", "video/webm", "video/mkv"});
    public static final List emptyList = CollectionsKt.emptyList();

    static {
        Integer firstValue = Integer.valueOf(3);
        // defaultSizes reuses the first entry of videoProtocols. The 2 in fallbackSizes is not
        // among the video protocols.
        videoProtocols = CollectionsKt.listOf((Object[]) new Integer[]{firstValue, Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7)});
        defaultSizes = CollectionsKt.listOf(firstValue);
        // fallbackSizes holds 2 then 5, in that order.
        fallbackSizes = CollectionsKt.listOf((Object[]) new Integer[]{Integer.valueOf(2), Integer.valueOf(5)});
    }
}
