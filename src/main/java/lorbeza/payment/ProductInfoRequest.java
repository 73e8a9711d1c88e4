/*
 * Fetches in-app product details for a list of SKUs from the billing service and reports them to
 * an observer. requestProductsInfo stores the list and binds the service; the connection callback
 * queries details, parses each returned string into a JSONObject and calls onComplete or onError.
 * dispose unbinds and clears the activity, connection, service and observer references.
 */
package lorbeza.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;

import lorbeza.extension.InAppBillingServiceFunction;

import org.json.JSONObject;

public class ProductInfoRequest {

    private IInAppBillingService mService;
    /**
     * Held between requestProductsInfo and the connection callback, which sends it as
     * ITEM_ID_LIST.
     */
    private ArrayList<String> skuList;

	private Activity activity;
	private ProductInfoRequestObserver observer;

    public ProductInfoRequest(Activity activity, ProductInfoRequestObserver observer) {
		this.activity = activity;
		this.observer = observer;
	}

	public void requestProductsInfo(ArrayList<String> skuList) {
        
        // An empty list throws before any binding; one SKU is enough.
        if (skuList.size() < 1)
            throw new IllegalArgumentException("Empty SKU list");
        
        this.skuList = skuList;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return reports the error synchronously; otherwise results arrive later from
        // onServiceConnected.
        if (!this.activity.bindService(serviceIntent, 
        		this.serviceConnection, 
        		Context.BIND_AUTO_CREATE))
            observer.onError("Billing service unavailable");
    }
    
    public void dispose() {
        if (this.activity != null) {
        	// Unbinds with the same connection object used in requestProductsInfo.
        	this.activity.unbindService(this.serviceConnection);
        }
        this.activity = null;
        this.serviceConnection = null;
        this.mService = null;
        this.observer = null;
        this.activity = null;
    }
    
    /**
     * Receives either the parsed product list or an error message from the connection callback.
     */
    public interface ProductInfoRequestObserver {
    	public void onComplete(ArrayList<JSONObject> products);
    	public void onError(String message);
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, 
            IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            
            String packName = activity.getPackageName();
            
            Bundle skuDetails = null;
            
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            
            try {
                // Queries "inapp" products; a RemoteException is printed and leaves skuDetails
                // null, which the finally block reports as missing details.
                skuDetails = mService.getSkuDetails(InAppBillingServiceFunction.API_VERSION, packName, "inapp", querySkus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            finally {
                if (skuDetails != null) {
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // Response code 0 is the only one treated as success.
                    if (response == 0) {
                        ArrayList<String> responseList
                           = skuDetails.getStringArrayList("DETAILS_LIST");

                        ArrayList<JSONObject> products = new ArrayList<JSONObject>();
                        Iterator<String> it = responseList.iterator();

                        // The first string that fails to parse ends the request with onError and
                        // discards products already parsed.
                        while (it.hasNext()) {
                            String thisResponse = it.next();
                            JSONObject object;
                            try {
                                object = new JSONObject(thisResponse);
                                if (object != null )
                                    products.add(object);
                            } catch (Exception e) {
                            	observer.onError(e.getMessage());
                            	return;
                            }
                        }
                        
                        // Zero parsed products, e.g. an empty DETAILS_LIST, goes to onError rather
                        // than onComplete with an empty list.
                        if (products.size() > 0)
                        	observer.onComplete(products);
                        else
                        	observer.onError("Could not retrieve products (no valid products returned)");
                        
                    }
                    else
                        // TODO : get error message from errorCodes
                    	observer.onError("Invalid response code " + response);
                }
                else
                	observer.onError("Could not retrieve products (missing SKU details)");
            }
        }
    };
}
