// Stand-in for Adobe AIR's FREContext (the AIR runtime's Java API). AIR can't run here: whoever
// plays AIR's part sets host, which gives the app's Activity and receives the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /**
     * The runtime's side of every context.
     */
    public interface Host {
        Activity getActivity();

        void statusEvent(String code, String level);
    }

    public static Host host;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return host.getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        host.statusEvent(code, level);
    }
}
