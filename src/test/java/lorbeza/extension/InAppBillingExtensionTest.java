/*
 * Each test starts from a fresh Air whose catalog holds gems at 0.99 and gold at 1.99, with
 * InAppBillingExtension loaded into it. Calls made through Air.Extension.call idle the main
 * looper, so the service connection's answer has arrived as a status event before the assertions
 * run. A purchase goes from requestPurchase to the BuyProductActivity intent it starts, then to
 * Air.buy. There PlayBillingService answers paid or canceled according to setPaid.
 */
package lorbeza.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Arrays;

import lorbeza.Air;
import lorbeza.payment.BuyProductActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingExtensionTest {
    private Air air;
    private Air.Extension billing;

    @Before
    public void load() throws Exception {
        // A new Air sets FREContext.host and rebinds a fresh PlayBillingService, so purchases
        // owned in one test never reach another.
        air = new Air();
        air.billing.addProduct("gems", "0.99", "A bag of gems");
        air.billing.addProduct("gold", "1.99", "A pile of gold");
        billing = new Air.Extension(new InAppBillingExtension());
    }

    @Test
    public void requestPurchaseErrors() throws Exception {
        // With no arguments, the call reports PURCHASE_ERROR with level "Invalid arguments".
        billing.call("requestPurchase");
        assertArrayEquals(new String[] {"PURCHASE_ERROR", "Invalid arguments"}, air.lastEvent());

        // Purchase data that does not parse leaves the level empty.
        air.buy(requestPurchase("gems"), new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertArrayEquals(new String[] {"PURCHASE_ERROR", ""}, air.lastEvent());
    }

    @Test
    public void requestSupportStatus() {
        billing.call("requestSupportStatus");
        // PlayBillingService answers 0 only for API version 3 and type inapp, so
        // PURCHASE_SUPPORTED shows the extension asked for exactly that.
        assertArrayEquals(new String[] {"PURCHASE_SUPPORTED", ""}, air.lastEvent());
    }

    @Test
    public void requestProductsInfo() throws Exception {
        // getSkuDetails returns details in the order the ids were asked for, so index 0 is gems
        // and index 1 is gold at 1.99.
        billing.call("requestProductsInfo", Air.array(FREObject.newObject("gems"), FREObject.newObject("gold")));
        assertEquals("DETAILS_OBTAINED", air.lastEvent()[0]);
        JSONArray products = new JSONArray(air.lastEvent()[1]);
        assertEquals(2, products.length());
        assertEquals("gems", products.getJSONObject(0).getString("productId"));
        assertEquals("1.99", products.getJSONObject(1).getString("price"));

        // An empty id array counts as invalid arguments and does not give an empty
        // DETAILS_OBTAINED.
        billing.call("requestProductsInfo", Air.array());
        assertArrayEquals(new String[] {"DETAILS_NOT_OBTAINED", "Invalid arguments"}, air.lastEvent());
    }

    /**
     * The payload is always "order-7", so every purchase in these tests carries developerPayload
     * "order-7". nextStarted removes the intent it returns, so each call yields exactly one start.
     */
    private Intent requestPurchase(String productId) {
        billing.call("requestPurchase", FREObject.newObject(productId), FREObject.newObject("order-7"));
        Intent started = air.nextStarted();
        assertEquals(BuyProductActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void requestPurchase() throws Exception {
        // setPaid is false at first, so the purchase screen answers RESPONSE_CODE 1 and the event
        // is PURCHASE_CANCELED with an empty level.
        air.buy(requestPurchase("gems"));
        assertArrayEquals(new String[] {"PURCHASE_CANCELED", ""}, air.lastEvent());

        air.billing.setPaid(true);
        // Paid, the answer records gems as owned under token-1, since the canceled attempt did not
        // count. The event's JSON repeats that token beside the raw purchaseData.
        air.buy(requestPurchase("gems"));
        assertEquals("PURCHASE_COMPLETE", air.lastEvent()[0]);
        JSONObject purchase = new JSONObject(air.lastEvent()[1]);
        assertEquals("order-7", purchase.getString("developerPayload"));
        assertEquals(new JSONObject(purchase.getString("purchaseData")).getString("purchaseToken"), purchase.getString("purchaseToken"));

        // gems is still owned because it was never consumed, so getBuyIntent returns 7 and the
        // level is "7".
        air.buy(requestPurchase("gems"));
        assertArrayEquals(new String[] {"PURCHASE_ITEM_ALREADY_OWNED", "7"}, air.lastEvent());
    }

    @Test
    public void requestPendingTransactionsThenConsumption() throws Exception {
        // A fresh service owns nothing, so the pending list is "[]".
        billing.call("requestPendingTransactions");
        assertArrayEquals(new String[] {"PENDING_TRANSACTIONS_OBTAINED", "[]"}, air.lastEvent());

        air.billing.setPaid(true);
        air.buy(requestPurchase("gold"));
        String token = new JSONObject(air.lastEvent()[1]).getString("purchaseToken");
        billing.call("requestPendingTransactions");
        assertEquals("PENDING_TRANSACTIONS_OBTAINED", air.lastEvent()[0]);
        JSONArray pending = new JSONArray(air.lastEvent()[1]);
        assertEquals(1, pending.length());
        assertEquals(token, pending.getJSONObject(0).getString("purchaseToken"));
        assertEquals("order-7", pending.getJSONObject(0).getString("developerPayload"));

        // requestConsumption takes an array of purchaseData strings. consumePurchase removes gold
        // by its token, so the next pending list is empty again.
        billing.call("requestConsumption", Air.array(FREObject.newObject(pending.getJSONObject(0).getString("purchaseData"))));
        assertArrayEquals(new String[] {"CONSUMPTION_SUCCESS", ""}, air.lastEvent());
        billing.call("requestPendingTransactions");
        assertArrayEquals(new String[] {"PENDING_TRANSACTIONS_OBTAINED", "[]"}, air.lastEvent());

        // Only purchaseToken is given, and no owned purchase has it, so consumePurchase returns 8
        // and the level becomes "Invalid response code: 8".
        billing.call("requestConsumption", Air.array(FREObject.newObject("{\"purchaseToken\":\"unknown\"}")));
        assertArrayEquals(new String[] {"CONSUMPTION_FAILURE", "Invalid response code: 8"}, air.lastEvent());
    }

    private String[][] events() {
        return air.events.toArray(new String[0][]);
    }

    @Test
    public void billingServiceUnavailable() throws Exception {
        // Binding fails for the billing action, so every function reports its failure with
        // "Billing service unavailable". Support status instead gives PURCHASE_UNSUPPORTED with an
        // empty level. requestPurchase still starts BuyProductActivity, which then reports
        // PURCHASE_ERROR.
        shadowOf(air.activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        billing.call("requestSupportStatus");
        billing.call("requestProductsInfo", Air.array(FREObject.newObject("gems")));
        air.buy(requestPurchase("gems"));
        billing.call("requestPendingTransactions");
        billing.call("requestConsumption", Air.array(FREObject.newObject("{\"purchaseToken\":\"unknown\"}")));
        assertArrayEquals(new String[][] {{"PURCHASE_UNSUPPORTED", ""},
                {"DETAILS_NOT_OBTAINED", "Billing service unavailable"}, {"PURCHASE_ERROR", "Billing service unavailable"},
                {"PENDING_TRANSACTIONS_NOT_OBTAINED", "Billing service unavailable"},
                {"CONSUMPTION_FAILURE", "Billing service unavailable"}}, events());
    }

    @Test
    public void eachCallIsAnswered() throws Exception {
        // Calls made before the service connects each get their own answer, in order.
        FREFunction productsInfo = billing.functions.get("requestProductsInfo");
        // Calling the FREFunctions directly skips Air.Extension.call's idle, so all six calls are
        // made before any service connection completes.
        productsInfo.call(billing.context, new FREObject[] {Air.array(FREObject.newObject("gems"))});
        productsInfo.call(billing.context, new FREObject[] {Air.array(FREObject.newObject("gold"))});
        FREFunction consumption = billing.functions.get("requestConsumption");
        consumption.call(billing.context, new FREObject[] {Air.array(FREObject.newObject("{\"purchaseToken\":\"unknown\"}"))});
        // An empty array consumes nothing and is answered CONSUMPTION_SUCCESS, unlike
        // requestProductsInfo, where an empty array is invalid arguments.
        consumption.call(billing.context, new FREObject[] {Air.array()});
        FREFunction supportStatus = billing.functions.get("requestSupportStatus");
        supportStatus.call(billing.context, new FREObject[0]);
        supportStatus.call(billing.context, new FREObject[0]);
        Air.idle();
        // A later call binds again and is answered too, and no connection stays bound.
        billing.call("requestSupportStatus");
        // The first two events are the product details in call order, gems then gold. They are
        // followed by the consumption failure and success and then three PURCHASE_SUPPORTED
        // events.
        String[][] events = events();
        assertEquals("gems", new JSONArray(events[0][1]).getJSONObject(0).getString("productId"));
        assertEquals("gold", new JSONArray(events[1][1]).getJSONObject(0).getString("productId"));
        assertArrayEquals(new String[][] {{"CONSUMPTION_FAILURE", "Invalid response code: 8"}, {"CONSUMPTION_SUCCESS", ""},
                {"PURCHASE_SUPPORTED", ""}, {"PURCHASE_SUPPORTED", ""}, {"PURCHASE_SUPPORTED", ""}},
                Arrays.copyOfRange(events, 2, events.length));
        // Every connection is unbound once its calls are answered, including the one made by the
        // later call.
        assertTrue(shadowOf(air.activity.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
