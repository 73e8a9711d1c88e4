// Stand-in for the Chartboost SDK's CBError (an ad service that can't be had here): the reasons
// that its ChartboostData stand-in gives for a failure.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        INVALID_LOCATION,
        INVALID_BATCH_SIZE,
        AD_NOT_FOUND
    }
}
