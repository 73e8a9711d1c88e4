/*
 * Answers whether the billing service supports one-time purchases. It binds to the service, calls
 * isBillingSupported once per waiting call, and sends PURCHASE_SUPPORTED or PURCHASE_UNSUPPORTED.
 * Calls that arrive while a bind is pending only raise the counter; the connection answers them
 * all and then unbinds.
 */
package lorbeza.extension;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.IInAppBillingService;

public class RequestSupportStatusFunction implements FREFunction {
    /**
     * Zero is the response code isBillingSupported returns when the product type is supported.
     */
    private static final int RESULT_OK = 0;

    private IInAppBillingService mService;
    /**
     * Shared by every answer in onServiceConnected, so all calls made before the connection get
     * their events on the context of the latest call.
     */
    private FREContext context;
    /**
     * Calls waiting for the connection. The first one binds.
     */
    private int waitingCalls;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            InAppBillingExtension.log(getClass().getName() + ".onServiceConnected()");
            mService = IInAppBillingService.Stub.asInterface(service);

            // One answer for each call that waited for this connection.
            for (; waitingCalls > 0; --waitingCalls) {
                try {
                    String packageName = context.getActivity().getPackageName();
                    InAppBillingExtension.log("Request isBillingSupported for " + packageName);
                    // "inapp" asks about one-time products.
                    int response = mService.isBillingSupported(InAppBillingServiceFunction.API_VERSION, packageName, "inapp");

                    if (response == RESULT_OK) {
                        InAppBillingExtension.logError("Purchase is supported");
                        context.dispatchStatusEventAsync("PURCHASE_SUPPORTED", "");
                    }
                    else {
                        InAppBillingExtension.logError("Invalid response code:" +response);
                        // The non-zero code is sent as the event level, while a remote failure
                        // sends an empty level, so the two cases can be told apart.
                        context.dispatchStatusEventAsync("PURCHASE_UNSUPPORTED", Integer.toString(response));
                    }

                }
                catch (RemoteException e) {
                    InAppBillingExtension.logError(e.getMessage());
                    context.dispatchStatusEventAsync("PURCHASE_UNSUPPORTED", "");
                }
            }
            // Unbinding once the waiting calls are answered means the next call binds the service
            // again.
            context.getActivity().unbindService(mServiceConn);
        }
    };

    @Override
    public FREObject call(FREContext cntxt, FREObject[] args) {
        context = cntxt;

        InAppBillingExtension.log(getClass().getName() + ".call()");

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The post-increment compares the old count. With three calls before the connection, only
        // the first sees 0 and binds, and the count reaches 3, so three answers are sent.
        if (waitingCalls++ == 0 && !context.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // No billing service to bind, so it is reported like a remote failure.
            waitingCalls = 0;
            context.dispatchStatusEventAsync("PURCHASE_UNSUPPORTED", "");
        }

        return null;
    }
}
