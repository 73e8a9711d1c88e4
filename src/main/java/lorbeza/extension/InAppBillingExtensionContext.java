/*
 * Builds the table of native functions the AIR side can call by name. The last two entries share
 * one generic handler that binds the billing service and runs the given action, while the first
 * three are separate handler classes.
 */
package lorbeza.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class InAppBillingExtensionContext extends FREContext {
        @Override
        public Map<String, FREFunction> getFunctions() {
                InAppBillingExtension.log("Preparing functions");
                Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

                functionMap.put("requestSupportStatus", new RequestSupportStatusFunction());
                functionMap.put("requestProductsInfo", new RequestProductsInfoFunction());
                functionMap.put("requestPurchase", new RequestPurchaseFunction());
                // Each wrapped action is only a template: the handler creates a fresh instance of
                // its class for every call.
                functionMap.put("requestPendingTransactions", new InAppBillingServiceFunction(new RequestPendingTransactionsAction()));
                functionMap.put("requestConsumption", new InAppBillingServiceFunction(new RequestConsumptionAction()));

                return functionMap;
        }

        @Override
        public void dispose() {
                InAppBillingExtension.log("Disposing context");
        }
}
