/*
 * Turns a JSON configuration object into a Configuration, using org.json's lenient opt accessors
 * so absent keys yield defaults instead of exceptions. parseConfig reads scalar fields directly
 * and builds the nested Category, Offering, RequestModel and GamConfig values from sub-objects,
 * substituting an empty object when one is absent. It passes every JSON array to parseList.
 * parseList walks the array by index, hands each index to one of the static element parsers, and
 * drops the entries that parser returns as null. No state is kept between calls.
 */
package app.config;

import java.util.List;

import app.util.JsonUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON -> Configuration, plus helpers that parse the nested lists, categories and S2S beta versions.
 */
public abstract class ConfigParser {
    /**
     * Returns null when the entry at index is missing or is not a JSON object, so parseList skips
     * it. Missing slug or title become empty strings.
     */
    public static final Category parseCategory(JSONArray array, int index) {
        JSONObject obj = array.optJSONObject(index);
        if (obj != null) {
            return new Category(
                    obj.optString("slug"),
                    obj.optString("title"),
                    JsonUtils.optNonNullString(obj, "iabCode"));
        }
        return null;
    }

    public static final S2sBeta parseS2sBeta(JSONArray array, int index) {
        JSONObject obj = array.optJSONObject(index);
        if (obj != null) {
            String version = obj.optString("version");
            // An empty version string is treated as "not given" and stored as null.
            if (version.length() <= 0) {
                version = null;
            }
            double traffic = obj.optDouble("trafficPercentage");
            Double trafficPercentage = traffic;
            // optDouble returns NaN for an absent or unparsable value, so NaN becomes null. For
            // example, {"version":""} yields S2sBeta(null, null) rather than being dropped.
            if (Double.isNaN(traffic)) {
                trafficPercentage = null;
            }
            return new S2sBeta(version, trafficPercentage);
        }
        return null;
    }

    /**
     * optString returns an empty string for a missing index and the string form of any other
     * value, so 5 becomes "5". Empty results are returned as null so parseList omits them.
     */
    public static final String parseDomainBlock(JSONArray array, int index) {
        String value = array.optString(index);
        if (value.length() > 0) {
            return value;
        }
        return null;
    }

    /**
     * Follows the same rule as parseDomainBlock: ["a", ""] gives a one-element list.
     */
    public static final String parseOptout(JSONArray array, int index) {
        String value = array.optString(index);
        if (value.length() > 0) {
            return value;
        }
        return null;
    }

    /**
     * Missing keys never throw. Strings default to empty, booleans to false, floor to 0.0 and
     * auctionTimeout to 2000.
     */
    public static Configuration parseConfig(JSONObject root) {
        String slug = root.optString("slug");
        String title = root.optString("title");
        String domain = root.optString("domain");
        String storeurl = root.optString("storeurl");
        String bundle = root.optString("bundle");

        Integer cattax = null;
        // Checking both has and isNull keeps cattax null when the key is absent and also when it
        // is explicit JSON null. optInt alone would return 0 and lose that difference.
        if (root.has("cattax") && !root.isNull("cattax")) {
            cattax = root.optInt("cattax");
        }

        JSONObject categoryObj = root.optJSONObject("category");
        // Replacing a missing object with an empty one guarantees category is non-null, with empty
        // slug and title.
        if (categoryObj == null) {
            categoryObj = new JSONObject();
        }
        Category category = new Category(
                categoryObj.optString("slug"),
                categoryObj.optString("title"),
                JsonUtils.optNonNullString(categoryObj, "iabCode"));

        // Entries in "categories" that are not objects are silently dropped, so [obj, 3, obj]
        // yields two categories.
        List<Category> categories = parseList(root, "categories", (arr, i) -> parseCategory(arr, i));

        String privacyPolicyLink = root.optString("privacy_policy_link");
        // The explicit 0.0 fallback replaces the NaN that optDouble would otherwise return for a
        // missing floor.
        double floor = root.optDouble("floor", 0.0);

        String cmDomain = root.optString("cm_domain");
        String cmCmpCodeId = root.optString("cm_cmp_code_id");
        boolean cmCMPEnabled = root.optBoolean("cmCMPEnabled");
        boolean cmCmpConsentMode = root.optBoolean("cm_cmp_consentmode");
        String optableTenant = root.optString("optable_tenant");
        String optableOrigin = root.optString("optable_origin");
        String optableHost = root.optString("optable_host");

        String s2sSrc = root.optString("s2sSrc");
        String s2sStagingSrc = root.optString("s2sStagingSrc");
        String s2sVersion = root.optString("s2sVersion");
        List<S2sBeta> s2sBetas = parseList(root, "s2sBetas", (arr, i) -> parseS2sBeta(arr, i));

        String keywordSrc = root.optString("keywordSrc");
        String uamCode = root.optString("uamCode");

        JSONObject offeringObj = root.optJSONObject("offering");
        // A missing offering gives id 0 and empty strings for every code and domain.
        if (offeringObj == null) {
            offeringObj = new JSONObject();
        }
        Offering offering = new Offering(
                offeringObj.optInt("id", 0),
                offeringObj.optString("name"),
                offeringObj.optString("gam_network_code"),
                offeringObj.optString("offering_code"),
                offeringObj.optString("offering_domain"));

        JSONObject requestModelObj = root.optJSONObject("requestModel");
        if (requestModelObj == null) {
            requestModelObj = new JSONObject();
        }
        RequestModel requestModel = new RequestModel(requestModelObj.optString("v2"));

        List<String> aDomainBlocks = parseList(root, "aDomainBlocks", (arr, i) -> parseDomainBlock(arr, i));
        String inventoryPartnerDomain = root.optString("inventorypartnerdomain");
        String sellerId = root.optString("sellerId");
        List<String> iabOptouts = parseList(root, "iabOptouts", (arr, i) -> parseOptout(arr, i));
        String omSdkJsUrl = root.optString("omSdkJsUrl");
        String mraidJsUrl = root.optString("mraidJsUrl");
        // Falls back to 2000 when the key is absent or cannot be read as an int.
        int auctionTimeout = root.optInt("auctionTimeout", 2000);
        String mitUrl = root.optString("mit_url");

        JSONObject gamObj = root.optJSONObject("gam");
        GamConfig gam;
        // An absent "gam" object gives an empty gamPath. PathResolver.resolvedGamPath then builds
        // the path from the offering's network code and the slug, for example 1234 and news give
        // /1234/news.
        if (gamObj != null) {
            gam = new GamConfig(gamObj.optString("gamPath"), gamObj.optString("appId"));
        } else {
            gam = new GamConfig("", "");
        }

        // The arguments are positional and mostly Strings, so reordering them still compiles but
        // silently swaps fields.
        return new Configuration(slug, title, domain, storeurl, bundle, cattax, category, categories,
                privacyPolicyLink, floor, cmDomain, cmCmpCodeId, cmCMPEnabled, cmCmpConsentMode,
                optableTenant, optableOrigin, optableHost, s2sSrc, s2sStagingSrc, s2sVersion, s2sBetas,
                keywordSrc, uamCode, offering, requestModel, aDomainBlocks, inventoryPartnerDomain, sellerId,
                iabOptouts, omSdkJsUrl, mraidJsUrl, auctionTimeout, mitUrl, gam);
    }

    /**
     * Returns an empty list when the key is absent or not an array. Otherwise it calls parser once
     * per index, in order, and keeps only non-null results. The list comes from Kotlin's list
     * builder, so callers receive a read-only list.
     */
    public static <T> List<T> parseList(JSONObject object, String key, Function2<JSONArray, Integer, T> parser) {
        List<T> list = CollectionsKt.createListBuilder();
        JSONArray arr = object.optJSONArray(key);
        if (arr != null) {
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                T item = parser.invoke(arr, i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return CollectionsKt.build(list);
    }
}
