/*
 * Consumes a list of purchases through the billing service. readArguments turns the first
 * argument, an array, into purchase JSON strings. execute then pulls each purchaseToken and
 * consumes it, reporting success only when every purchase was consumed.
 */
package lorbeza.extension;

import android.os.RemoteException;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestConsumptionAction implements InAppBillingAction {
    private static final int RESULT_OK = 0;
    private ArrayList<String> purchases;

    public static String CONSUMPTION_SUCCESS = "CONSUMPTION_SUCCESS";
    public static String CONSUMPTION_FAILURE = "CONSUMPTION_FAILURE";

    public ActionResult execute(IInAppBillingService service, int apiVersion, String packageName) {
        int nbConsumedItems = 0;
        String errorString = null;

        // A purchase whose JSON has no readable token is skipped but still counts in the total.
        // For example, 3 purchases with 2 consumed give CONSUMPTION_FAILURE.
        for(String purchase : purchases) {
            String token = null;

            try {
                token = getPurchaseToken(purchase);
            }
            catch (Exception e) {
                errorString = e.getMessage();
            }

            if (token != null) {
                // The -1 stays when the remote call throws, so the finally branch never counts it
                // as consumed. A bad code fills errorString only when no message is already held,
                // so exception messages win and the last one is kept.
                int response = -1;
                try {
                    response = service.consumePurchase(apiVersion, packageName, token);
                    }
                    catch (RemoteException e) {
                        errorString = e.getMessage();
                    }
                finally {
                    if (response == RESULT_OK) {
                        ++nbConsumedItems;
                    }
                    else if (errorString == null) {
                        errorString = "Invalid response code: "  + response;
                    }
                }
            }
        }

        ActionResult result;

        // An empty array consumes nothing and matches a size of 0, so it reports success.
        if (nbConsumedItems == purchases.size()) {
            result = new ActionResult(CONSUMPTION_SUCCESS);
        }
        else {
            result = new ActionResult(CONSUMPTION_FAILURE, errorString);
        }

    	return result;
    }
    
    public ActionResult serviceUnavailable() {
        return new ActionResult(CONSUMPTION_FAILURE, "Billing service unavailable");
    }

    private String getPurchaseToken(String purchaseJSONString) throws Exception
    {
    	JSONObject jo = new JSONObject(purchaseJSONString);		
		String purchaseToken = jo.getString("purchaseToken");
		
		return purchaseToken;
    }

    @Override
    public void readArguments(FREObject[] freArguments) throws WrongArgumentsException {
    	try {
            // Any failure here, such as a missing first argument or a non-array, becomes a
            // CONSUMPTION_FAILURE result carrying the exception message. purchases is replaced
            // only once every element was read.
            FREArray tempArray = (FREArray)freArguments[0];
            ArrayList<String> newPurchases = new ArrayList<String>();

            long length = tempArray.getLength();

            for(long i = 0; i < length; ++i) {
                newPurchases.add(tempArray.getObjectAt(i).getAsString());
            }

            purchases = newPurchases;
    	}
    	catch (Exception e) {
        	throw new WrongArgumentsException(new ActionResult(CONSUMPTION_FAILURE, e.getMessage()));
    	}
    }
}
