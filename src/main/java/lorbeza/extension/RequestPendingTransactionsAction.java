/*
 * Lists the app's owned one-time purchases. execute asks the billing service for them and reshapes
 * each purchase into a JSON object holding its raw data, token, payload and signature. Remote
 * failures, non-zero response codes and parse errors all yield PENDING_TRANSACTIONS_NOT_OBTAINED.
 * An empty list yields PENDING_TRANSACTIONS_OBTAINED with "[]".
 */
package lorbeza.extension;

import android.os.Bundle;
import android.os.RemoteException;

import com.adobe.fre.FREObject;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestPendingTransactionsAction implements InAppBillingAction {
    private static final int RESULT_OK = 0;

    public static String PENDING_TRANSACTIONS_OBTAINED = "PENDING_TRANSACTIONS_OBTAINED";
    public static String PENDING_TRANSACTIONS_NOT_OBTAINED = "PENDING_TRANSACTIONS_NOT_OBTAINED";

    public ActionResult execute(IInAppBillingService service, int apiVersion, String packageName) {
        ActionResult result = new ActionResult();

        Bundle ownedItems = null;

        try {
            // "inapp" limits the query to one-time products.
            ownedItems = service.getPurchases(apiVersion, packageName, "inapp", null);
        }
        catch (RemoteException e) {
            result.eventType = PENDING_TRANSACTIONS_NOT_OBTAINED;
            result.eventLevel = e.getMessage();
            result.logs.add(e.getMessage());
        }

        if (ownedItems != null) {
            // Only a response of RESULT_OK is read further. Any other code is sent as the event
            // level; for example, a code of 1 gives the level "1".
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response != RESULT_OK) {
                result.eventType = PENDING_TRANSACTIONS_NOT_OBTAINED;
                result.eventLevel = Integer.toString(response);
                result.logs.add("Invalid response code: "  +response);
            }
            else {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                if (ownedSkus.size() < 1) {
                    result.eventType = PENDING_TRANSACTIONS_OBTAINED;
                    result.eventLevel = "[]";
                    result.logs.add("No purchase found");
                }
                else {
                    try {
                        // One malformed purchase, such as JSON without purchaseToken, fails the
                        // whole listing rather than dropping only that entry.
                        ArrayList<JSONObject> consumableItems = extractPendingPurchases(ownedSkus, signatureList);

                        result.eventType = PENDING_TRANSACTIONS_OBTAINED;
                        // The level is the list's own text: each object's JSON, joined by ", "
                        // inside square brackets.
                        result.eventLevel = consumableItems.toString();
                        result.logs.add("Done processing purchases");
                    }
                    catch (Exception e) {
                        result.eventType = PENDING_TRANSACTIONS_NOT_OBTAINED;
                        result.eventLevel = e.getMessage();
                        result.logs.add(result.eventLevel);
                    }
                }
            }
        }

        return result;
    }

    public ActionResult serviceUnavailable() {
        return new ActionResult(PENDING_TRANSACTIONS_NOT_OBTAINED, "Billing service unavailable");
    }

    /**
     * Purchases and signatures are paired by index, so the signature list must be at least as long
     * as the purchase list. A missing developerPayload becomes an empty string, so every object
     * has the same keys.
     */
    private ArrayList<JSONObject> extractPendingPurchases(ArrayList<String> purchaseJsonStrings, ArrayList<String> signatureList) throws Exception {
        ArrayList<JSONObject> filteredPurchases = new ArrayList<JSONObject>();

        for(int i = 0; i < purchaseJsonStrings.size(); ++i) {
            String json = purchaseJsonStrings.get(i);

            JSONObject jo = new JSONObject(json);
            JSONObject conformedPurchase = new JSONObject();

            conformedPurchase.put("purchaseData", json);
            // Only RESULT_OK responses reach this point.
            conformedPurchase.put("responseCode", RESULT_OK);

            conformedPurchase.put("purchaseToken", jo.getString("purchaseToken"));

            if (jo.has("developerPayload")) {
                conformedPurchase.put("developerPayload", jo.getString("developerPayload"));
            }
            else {
                conformedPurchase.put("developerPayload", "");
            }

            conformedPurchase.put("purchaseSignature", signatureList.get(i));

            filteredPurchases.add(conformedPurchase);
        }

        return filteredPurchases;
    }

    /**
     * This action takes no arguments, so there is nothing to read or reject.
     */
    @Override
    public void readArguments(FREObject[] freArguments) throws WrongArgumentsException {

    }
}
