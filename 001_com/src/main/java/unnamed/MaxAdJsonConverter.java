/*
 * Turns a MaxAd into a JSONObject whose keys follow the ad's getters. It nests a size object and,
 * when present, a waterfall that holds one entry per network response, each with an optional error
 * and mediated network. Every optional SDK object is null-checked before its fields are read.
 * toJson declares no checked exception, yet a JSONException still reaches the caller as itself.
 */
package unnamed;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MaxAdJsonConverter {
    public static final JSONObject toJson(MaxAd maxAd){
        try {
            JSONObject json = new JSONObject();

            // A getter that returns null drops its key, because put with a null value removes the
            // mapping instead of storing JSON null.
            json.put("adUnitId", maxAd.getAdUnitId());
            json.put("networkName", maxAd.getNetworkName());
            json.put("networkPlacement", maxAd.getNetworkPlacement());
            json.put("placement", maxAd.getPlacement());
            json.put("creativeId", maxAd.getCreativeId());
            // put with a double throws JSONException for NaN or infinite values, so a revenue like
            // that ends the whole conversion.
            json.put("revenue", maxAd.getRevenue());
            json.put("revenuePrecision", maxAd.getRevenuePrecision());
            json.put("dspName", maxAd.getDspName());
            json.put("dspId", maxAd.getDspId());
            json.put("requestLatencyMillis", maxAd.getRequestLatencyMillis());
            MaxAdFormat format = maxAd.getFormat();
            // The format is written by its label, and only after a null check.
            json.put("format", format != null ? format.getLabel() : null);

            // size is always written, as a nested object of width and height.
            JSONObject size = new JSONObject();
            size.put("width", maxAd.getSize().getWidth());
            size.put("height", maxAd.getSize().getHeight());
            json.put("size", size);

            var waterfall = maxAd.getWaterfall();
            // Stays null when the ad has no waterfall, so the final put leaves out the waterfall
            // key.
            JSONObject waterfallJson = null;
            if (waterfall != null) {
                waterfallJson = new JSONObject();
                {
                    waterfallJson.put("name", waterfall.getName());
                    waterfallJson.put("testName", waterfall.getTestName());
                    waterfallJson.put("latencyMillis", waterfall.getLatencyMillis());

                    // Written even when empty, so a waterfall that is present always has a
                    // networkResponses array.
                    JSONArray networkResponses = new JSONArray();
                    var networkResponsesValue = waterfall.getNetworkResponses();
                    if (networkResponsesValue != null) {
                        for (var networkResponse : networkResponsesValue) {
                            JSONObject nrJson = new JSONObject();

                            var adLoadState = networkResponse.getAdLoadState();
                            // The load state is stored as its enum ordinal, so its number depends
                            // on the order of that enum's constants.
                            nrJson.put("adLoadState", adLoadState != null ? adLoadState.ordinal() : null);
                            nrJson.put("latencyMillis", networkResponse.getLatencyMillis());
                            nrJson.put("isBidding", networkResponse.isBidding());
                            var error = networkResponse.getError();
                            // errorJson and mediatedNetworkJson stay null when their source is
                            // null, which leaves those keys out of the entry.
                            JSONObject errorJson = null;
                            if (error != null) {
                                errorJson = new JSONObject();
                                {
                                    errorJson.put("code", error.getCode());
                                    errorJson.put("message", error.getMessage());
                                }
                            }
                            nrJson.put("error", errorJson);

                            var mediatedNetwork = networkResponse.getMediatedNetwork();
                            JSONObject mediatedNetworkJson = null;
                            if (mediatedNetwork != null) {
                                mediatedNetworkJson = new JSONObject();
                                {
                                    mediatedNetworkJson.put("name", mediatedNetwork.getName());
                                    mediatedNetworkJson.put("adapterClassName", mediatedNetwork.getAdapterClassName());
                                    mediatedNetworkJson.put("adapterVersion", mediatedNetwork.getAdapterVersion());
                                    mediatedNetworkJson.put("sdkVersion", mediatedNetwork.getSdkVersion());
                                    var initStatus = mediatedNetwork.getInitializationStatus();
                                    // The initialization status is stored by its code, after a
                                    // null check.
                                    mediatedNetworkJson.put("initializationStatus", initStatus != null ? initStatus.getCode() : null);
                                }
                            }
                            nrJson.put("mediatedNetwork", mediatedNetworkJson);

                            networkResponses.put(nrJson);
                        }
                    }
                    waterfallJson.put("networkResponses", networkResponses);
                }
            }
            json.put("waterfall", waterfallJson);
            return json;
        } catch (JSONException e) {
            // sneakyThrow never returns. The throw here only gives this path an ending Java
            // accepts, and the JSONException leaves unwrapped.
            throw MaxAdJsonConverter.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased and never checked at run time. T is inferred as RuntimeException
        // at the call, so no throws clause is needed.
        throw (T) throwable;
    }
}
