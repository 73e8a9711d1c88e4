/*
 * Runs one in-app purchase as a short-lived activity. onCreate reads the product ID and payload
 * from the launching intent and binds the billing service; the connection callback requests a buy
 * intent and launches the purchase UI; onActivityResult turns the outcome into an event type and
 * detail string kept in actionResult. Error and result paths call finish(), and onDestroy unbinds
 * and dispatches actionResult as a status event through InAppBillingExtension.context, so the host
 * only learns the outcome when the activity is destroyed.
 */
package lorbeza.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.text.MessageFormat;

import lorbeza.extension.InAppBillingAction;
import lorbeza.extension.InAppBillingExtension;
import lorbeza.extension.InAppBillingServiceFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyProductActivity extends Activity {
    /**
     * Set when the service connects and cleared on disconnect; only read inside
     * onServiceConnected.
     */
    private IInAppBillingService mService;
    
    /**
     * Makes the purchase request as soon as binding completes, using sku and developerPayload that
     * onCreate sets before it calls bindService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, 
           IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            
            Bundle buyIntentBundle = null;
            
            InAppBillingExtension.log(getClass().getName()+".onServiceConnected()");
            
            try {
                // Requests an "inapp" buy intent for the current sku and payload; a
                // RemoteException leaves the bundle null, which the finally block reports as
                // PURCHASE_ERROR.
                buyIntentBundle = mService.getBuyIntent(InAppBillingServiceFunction.API_VERSION, getPackageName(), 
                    sku, "inapp", developerPayload);
            } catch (RemoteException e) {
                InAppBillingExtension.logError("Error when requesting buyItent : " + e.toString());
            }
            finally {
    	        if(buyIntentBundle != null) {
    	        	
    	            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
    	            
    	            Intent fillIntent = new Intent("");
    	            PendingIntent buyIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
    	            
                    // Only response code 0 launches the purchase UI; its result returns to
                    // onActivityResult tagged with REQUEST_UID.
                    if (responseCode == RESULT_OK) {
                        try {
    	            	    startIntentSenderForResult(buyIntent.getIntentSender(), 
    	            	    	REQUEST_UID, fillIntent, 0, 0, 0);
                        }
                        catch (IntentSender.SendIntentException e) {
                        	// A launch failure stores the exception message as the event detail
                        	// and finishes, so onDestroy dispatches PURCHASE_ERROR.
                        	actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
                        	actionResult.eventLevel = e.getMessage();
                            InAppBillingExtension.logError("Error with IntentSender: "+e.getMessage());
                            BuyProductActivity.this.finish();
                        }
                    }
                    else {
                        String errorMessage = "Unmanage code" ;
                        String errorCode = BuyProductActivity.PURCHASE_ERROR;
                        
                        // Code 7 becomes PURCHASE_ITEM_ALREADY_OWNED; any other non-zero code
                        // keeps PURCHASE_ERROR, with the numeric code as detail, e.g. code 3
                        // yields PURCHASE_ERROR with detail "3".
                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            errorMessage = "Item "+sku+" already owned!";
                            errorCode = BuyProductActivity.PURCHASE_ITEM_ALREADY_OWNED;
                        }

                        errorMessage = MessageFormat.format(
                        		"Error: {0} (code: {1}), see help at {2}", 
                        		errorMessage, responseCode, "http://developer.android.com/google/play/billing/billing_reference.html#billing-codes");

                        actionResult.eventType = errorCode;
                        actionResult.eventLevel = Integer.toString(responseCode);

                        InAppBillingExtension.logError(errorMessage);
                        BuyProductActivity.this.finish();
                    }

                }
    	        else {
    	        	// No detail string is set on this path, only the event type.
    	        	actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
                    InAppBillingExtension.logError("buyIntent bundle is null");
                    BuyProductActivity.this.finish();
    	        }
            }
        }
    };
    /**
     * Product ID from the PRODUCT_ID extra, passed to getBuyIntent.
     */
    private String sku;
    /**
     * Collects the outcome and trace logs; onDestroy reads it to choose the dispatched event.
     */
    private InAppBillingAction.ActionResult actionResult;
    /**
     * Payload from the PAYLOAD extra, sent with the buy request.
     */
    private String developerPayload;
    
    /**
     * Event type strings the host receives from onDestroy.
     */
    public static String PURCHASE_ITEM_ALREADY_OWNED = "PURCHASE_ITEM_ALREADY_OWNED";
    public static String PURCHASE_ERROR = "PURCHASE_ERROR";
    public static String PURCHASE_COMPLETE = "PURCHASE_COMPLETE";
    public static String PURCHASE_CANCELED = "PURCHASE_CANCELED";
    
    
    /**
     * Response codes compared against billing service results; REQUEST_UID tags the purchase UI
     * request so onActivityResult can recognise it.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_ITEM_ALREADY_OWNED = 7;
    public static int RESULT_USER_CANCELED = 1;
    public static int REQUEST_UID = 1001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        
        sku = extras.getString("PRODUCT_ID");
        developerPayload = extras.getString("PAYLOAD");
        
        actionResult = new InAppBillingAction.ActionResult();
        
        InAppBillingExtension.log(getClass().getName()+".onCreate()");
        
        // setPackage limits the bind to the Play Store package; when bindService returns false the
        // error is recorded and the activity finishes without waiting for a connection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!bindService(serviceIntent, 
                serviceConnection, 
                Context.BIND_AUTO_CREATE)) {
            actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
            actionResult.eventLevel = "Billing service unavailable";
            InAppBillingExtension.logError("Billing service unavailable");
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Adds a trace line to actionResult.logs for every result, including ones with other
        // request codes.
        actionResult.logs.add(getClass().getName()+".onActivityResult("+requestCode+", "+resultCode+", "+data.toString()+")");
        
        if (requestCode == REQUEST_UID) {
            // A missing RESPONSE_CODE extra defaults to 0 and is handled as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode == RESULT_OK) {
                InAppBillingExtension.log("responseCode: " + responseCode);

                // USE this purchase data to validate the result
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                InAppBillingExtension.log("purchaseData: " + purchaseData);

                // Used in case of secure verification
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                InAppBillingExtension.log("dataSignature: " + dataSignature);
        
                try {
	                // The purchase data must be JSON with productId, purchaseToken and
	                // developerPayload keys; a missing key throws JSONException and the outcome
	                // becomes PURCHASE_ERROR.
	                JSONObject jo = new JSONObject(purchaseData);
	                String sku = jo.getString("productId");
	                InAppBillingExtension.log("Successful purchase of " + sku);
	                
	                // The success detail is a JSON string holding the token, payload, raw purchase
	                // data, signature and response code as a string.
	                JSONObject purchaseResult = new JSONObject();
	                purchaseResult.put("purchaseToken", jo.getString("purchaseToken"));
	                purchaseResult.put("developerPayload", jo.getString("developerPayload"));
	                purchaseResult.put("purchaseData", purchaseData);
	                purchaseResult.put("purchaseSignature", dataSignature);
	                purchaseResult.put("responseCode", Integer.toString(responseCode));
                            	        
	                actionResult.eventType = BuyProductActivity.PURCHASE_COMPLETE;
	                actionResult.eventLevel = purchaseResult.toString();
                }
                catch (JSONException e) {
                    InAppBillingExtension.logError(e.getMessage());
                    InAppBillingExtension.logError("Failed to parse purchase data.");

	                actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
                }
                catch (Exception e) {
	                InAppBillingExtension.logError("Unknow error: "+e.getMessage());
	                actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
                }
                finally {
                	// In finally so the activity closes whether parsing succeeded or failed.
                	this.finish();
                }
            
            } else if (responseCode == RESULT_USER_CANCELED) {
                // Purchase canceled
                InAppBillingExtension.log("Purchase canceled, code : " + responseCode);
                // Cancellation carries an empty detail string.
                actionResult.eventType = BuyProductActivity.PURCHASE_CANCELED;
                actionResult.eventLevel = "";
                this.finish();
            } else {
                // Purchase failed
                InAppBillingExtension.logError("Invalid response code: " + responseCode);
	            actionResult.eventType = BuyProductActivity.PURCHASE_ERROR;
                actionResult.eventLevel = Integer.toString(responseCode);
                this.finish();
            }
        }
     }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        InAppBillingExtension.log(getClass().getName()+".onDestroy()");
        
        if (serviceConnection != null) {
            // Releases the billing service binding before the result is dispatched.
            unbindService(serviceConnection);
        }
        
        // When no non-empty event type was recorded, the host still gets an event:
        // PURCHASE_CANCELED with an empty detail.
        if (actionResult != null && 
        		actionResult.eventType != null && 
        		actionResult.eventType.length() != 0) {
        	InAppBillingExtension.context.dispatchStatusEventAsync(actionResult.eventType, actionResult.eventLevel);
        }
        else {
        	InAppBillingExtension.context.dispatchStatusEventAsync(BuyProductActivity.PURCHASE_CANCELED, "");
        }
    }
}
