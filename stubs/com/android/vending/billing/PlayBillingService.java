// Stand-in for Google Play's billing service (a plain IInAppBillingService.Stub), bound for
// "com.android.vending.billing.InAppBillingService.BIND". It keeps a product catalog that its
// caller fills and the purchases owned, and answers from them. Its purchase screen answers
// unpaid unless a test's own call to setPaid says otherwise.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    /** Purchase data of the owned purchases, by product id. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private boolean paid;
    private int purchaseCount;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String price, String title) throws JSONException {
        catalog.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("price", price).put("title", title));
    }

    /** Only a test calls this: the purchase screen then answers paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only version 3 with type inapp answers OK here, so "subs" always gets 3, whereas Play
        // answers OK for subs where subscriptions are available.
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(productId)) {
                details.add(catalog.get(productId).toString());
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        if (!catalog.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
        purchaseScreen.setPackage("com.android.vending");
        purchaseScreen.putExtra("productId", sku);
        purchaseScreen.putExtra("developerPayload", developerPayload);
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * The data that the purchase screen, started for purchaseScreen, hands back to its caller.
     */
    public Intent answer(Intent purchaseScreen) throws Exception {
        Intent data = new Intent();
        if (!paid) {
            return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        String sku = purchaseScreen.getStringExtra("productId");
        // Play's purchase data also carries orderId, packageName, purchaseTime and purchaseState,
        // which this JSON leaves out.
        JSONObject purchase = new JSONObject().put("productId", sku)
                .put("purchaseToken", "token-" + (++purchaseCount))
                .put("developerPayload", purchaseScreen.getStringExtra("developerPayload"));
        owned.put(sku, purchase);
        return data.putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (purchaseToken.equals(entry.getValue().optString("purchaseToken"))) {
                owned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** Play signs with its own key; this stand-in gives the data's SHA-256 digest instead. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
