/*
 * Requests store details for a list of product IDs and reports them as a DETAILS_OBTAINED or
 * DETAILS_NOT_OBTAINED status event. The registered instance only checks the arguments. Each
 * accepted call makes a new instance of this class that owns one ProductInfoRequest and receives
 * its onComplete or onError callback.
 */
package lorbeza.extension;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

import lorbeza.payment.ProductInfoRequest;

import org.json.JSONObject;

public class RequestProductsInfoFunction implements FREFunction, ProductInfoRequest.ProductInfoRequestObserver {
    public static final String DETAILS_NOT_OBTAINED = "DETAILS_NOT_OBTAINED";
    public static final String DETAILS_OBTAINED = "DETAILS_OBTAINED";

    private ProductInfoRequest request;
    private FREContext context;

    @Override
    public FREObject call(FREContext cntxt, FREObject[] args) {
        ArrayList<String> productNames = null;

        try {
            // A missing or non-array first argument, or an element that can't be read as a string,
            // is only logged. productNames then stays null and the call reports invalid arguments.
            FREArray tempArray = (FREArray)args[0];
            productNames = extractArrayListOfStrings(tempArray);
        }
        catch (Exception e) {
            InAppBillingExtension.logError(e.toString());
        }

        // An empty array is also rejected, so a request always has at least one product ID.
        if (productNames != null && productNames.size() > 0) {
            InAppBillingExtension.log("Requesting products info : " +productNames.toString());
            // Each call has its own observer, holding that call's request and context, so calls
            // made before an earlier one is answered are answered too.
            RequestProductsInfoFunction observer = new RequestProductsInfoFunction();
            observer.request = new ProductInfoRequest(cntxt.getActivity(), observer);
            // The observer callbacks dispatch on this context and then clear it. A request that
            // can't bind the service calls onError at once.
            observer.context = cntxt;
            observer.request.requestProductsInfo(productNames);
        }
        else {
            InAppBillingExtension.log("Not requesting products, wrong arguments");
            cntxt.dispatchStatusEventAsync(DETAILS_NOT_OBTAINED, "Invalid arguments");
        }

        return null;
    }

    private ArrayList<String> extractArrayListOfStrings(FREArray tempArray) throws Exception {
        ArrayList<String> productNames = new ArrayList<String>();

        long length = tempArray.getLength();

        for(long i = 0; i < length; ++i) {
            FREObject tempProductID = tempArray.getObjectAt(i);
            String productID = tempProductID.getAsString();

            productNames.add(productID);
        }

        return productNames;
    }

    /**
     * A null or empty product list is reported as a failure rather than as an empty success.
     */
    public void onComplete(ArrayList<JSONObject> products) {
        if (products != null && products.size() > 0) {
            context.dispatchStatusEventAsync(DETAILS_OBTAINED, products.toString());
        }
        else {
            context.dispatchStatusEventAsync(DETAILS_NOT_OBTAINED, "No products were returned");
        }

        // Each observer serves one request: after its first callback the context is null and the
        // request is disposed.
        context = null;
        request.dispose();
    }

    /**
     * Errors are logged as well as dispatched, with the message as the event level.
     */
    public void onError(String errorMessage) {
        InAppBillingExtension.logError(errorMessage);
        context.dispatchStatusEventAsync(DETAILS_NOT_OBTAINED, errorMessage);
        context = null;
        request.dispose();
    }
}
