/*
 * Starts BuyProductActivity for one product ID, passing an optional payload as intent extras. Only
 * a missing or unreadable product ID is reported back, as PURCHASE_ERROR.
 */
package lorbeza.extension;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import lorbeza.payment.BuyProductActivity;

public class RequestPurchaseFunction implements FREFunction {
    public FREObject call(FREContext cntxt, FREObject[] args) {
       String productID = null;
       // The payload defaults to an empty string, which stays when the second argument is absent
       // or unreadable.
       String payload   = "";

        try {
            productID = extractStringAt(args, 0);
        }
        catch (Exception e) {
            InAppBillingExtension.logError("Error: " + e.toString());
        }
        finally {
            // The finally block runs after both a successful read and a caught failure, so this
            // null check decides between launching and reporting the error.
            if (productID != null) {
                try {
                    payload = extractStringAt(args, 1);
                }
                catch (Exception e) {
                    InAppBillingExtension.logError("Error: " + e.toString());
                }

                Activity activity = cntxt.getActivity();
                Intent intent = new Intent(activity.getApplicationContext(), BuyProductActivity.class);

                intent.putExtra("PRODUCT_ID", productID);
                intent.putExtra("PAYLOAD", payload);

                // Nothing is dispatched here on success, and a failure to start the activity is
                // only logged.
                try {
                    activity.startActivity(intent);
                }
                catch (Exception e) {
                    InAppBillingExtension.logError("Error: " + e.toString());
                }
            }
            else {
                cntxt.dispatchStatusEventAsync(BuyProductActivity.PURCHASE_ERROR, "Invalid arguments");
            }
        }

        return null;
    }

    private String extractStringAt(FREObject[] args, int i) throws Exception {
        FREObject tempObject = args[i];
        return tempObject.getAsString();
    }
}
