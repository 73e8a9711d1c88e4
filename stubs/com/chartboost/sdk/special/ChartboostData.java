// Stand-in for the Chartboost SDK's ChartboostData (an ad service that can't be had here): with no
// network, it makes an ad id for each ad asked for, answers with JSON that names the location and
// the ad, and confirms as shown only the ad ids that it handed out.
package com.chartboost.sdk.special;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostData {
    /** Location of each ad id handed out. */
    private static final Map<String, String> handedOut = new HashMap<String, String>();
    private static int adCount;

    public static void get(String location, Chartboost.CBAPIResponseCallback callback) {
        getBatch(location, 1, callback, false);
    }

    public static void getBatch(String location, int batchSize, Chartboost.CBAPIResponseCallback callback) {
        getBatch(location, batchSize, callback, true);
    }

    private static void getBatch(String location, int batchSize, Chartboost.CBAPIResponseCallback callback, boolean batch) {
        if (!Chartboost.sharedChartboost().isSessionStarted()) {
            callback.onFailure(CBImpressionError.SESSION_NOT_STARTED);
        }
        else if (location == null || location.isEmpty()) {
            callback.onFailure(CBImpressionError.INVALID_LOCATION);
        }
        else if (batchSize < 1) {
            callback.onFailure(CBImpressionError.INVALID_BATCH_SIZE);
        }
        else {
            JSONArray ads = new JSONArray();
            for (int i = 0; i < batchSize; i++) {
                String adId = location + "-" + (++adCount);
                handedOut.put(adId, location);
                ads.put(ad(adId, location));
            }
            callback.onSuccess(batch ? put(new JSONObject(), "location", location, "ads", ads) : ads.optJSONObject(0));
        }
    }

    public static void show(String adId, Chartboost.CBAPIResponseCallback callback) {
        if (!Chartboost.sharedChartboost().isSessionStarted()) {
            callback.onFailure(CBImpressionError.SESSION_NOT_STARTED);
        }
        else if (!handedOut.containsKey(adId)) {
            callback.onFailure(CBImpressionError.AD_NOT_FOUND);
        }
        else {
            callback.onSuccess(put(ad(adId, handedOut.get(adId)), "shown", true));
        }
    }

    private static JSONObject ad(String adId, String location) {
        return put(new JSONObject(), "location", location, "adId", adId);
    }

    private static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        }
        catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
