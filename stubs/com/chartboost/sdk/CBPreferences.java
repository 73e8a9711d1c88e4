// Stand-in for the Chartboost SDK's CBPreferences (an ad service that can't be had here): it only
// keeps the preferences it is given.
package com.chartboost.sdk;

public class CBPreferences {
    private static final CBPreferences instance = new CBPreferences();

    private String userAgentSuffix;
    private boolean impressionsUseActivities;

    public static CBPreferences getInstance() {
        return instance;
    }

    public void setUserAgentSuffix(String suffix) {
        userAgentSuffix = suffix;
    }

    public void setImpressionsUseActivities(boolean useActivities) {
        impressionsUseActivities = useActivities;
    }
}
