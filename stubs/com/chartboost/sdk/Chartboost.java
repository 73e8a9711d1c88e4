// Stand-in for the Chartboost SDK's Chartboost (an ad service that can't be had here): onCreate
// records the app id and signature, and onStart starts the session that ChartboostData needs.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import org.json.JSONObject;

public class Chartboost {
    private static final Chartboost shared = new Chartboost();

    private String appId;
    private String appSignature;
    private boolean sessionStarted;

    public interface CBAPIResponseCallback {
        void onSuccess(JSONObject data);

        void onFailure(CBError.CBImpressionError error);
    }

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        this.appId = appId;
        this.appSignature = appSignature;
    }

    public void onStart(Activity activity) {
        sessionStarted = appId != null && appSignature != null;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }
}
