package lorbeza.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The billing extension's initializer, which AIR instantiates with no arguments. The context it
 * creates is kept for BuyProductActivity, which answers after the call has returned.
 */
public class InAppBillingExtension implements FREExtension {
    private static final String TAG = "InAppBillingExtension";

    public static FREContext context;

    @Override
    public void initialize() {
        log("Initializing extension");
    }

    @Override
    public FREContext createContext(String contextType) {
        context = new InAppBillingExtensionContext();
        return context;
    }

    @Override
    public void dispose() {
        context = null;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
