// Stand-in for the Chartboost SDK's CBPreferences (an ad service that can't be had here): nothing
// here reads the preferences, so it takes them and keeps none.
package com.chartboost.sdk;

public class CBPreferences {
    private static final CBPreferences instance = new CBPreferences();

    public static CBPreferences getInstance() {
        return instance;
    }

    public void setUserAgentSuffix(String suffix) {
    }

    public void setImpressionsUseActivities(boolean useActivities) {
    }
}
