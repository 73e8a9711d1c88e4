package lorbeza.extension;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Runs one InAppBillingAction per call: read the arguments, bind the billing service, run the
 * action on connect, send the result, then unbind. Calls made while the connection is pending are
 * run by that connection.
 */
public class InAppBillingServiceFunction implements FREFunction {
    private FREContext context;

    private IInAppBillingService mService;
    /**
     * Its class gives each call a new action, which keeps that call's arguments.
     */
    private final InAppBillingAction action;
    /**
     * The actions of the calls waiting for the connection, in call order. The first one binds.
     */
    private final ArrayList<InAppBillingAction> waitingActions = new ArrayList<InAppBillingAction>();
    /**
     * Billing API version handed to every action.
     */
    public static int API_VERSION = 3;

    private final ServiceConnection mServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            InAppBillingExtension.log(getClass().getName() + ".onServiceDisconnected()");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            InAppBillingExtension.log(getClass().getName() + ".onServiceConnected()");

            // Uses the context saved by the most recent call.
            String packageName = context.getActivity().getPackageName();
            for (InAppBillingAction waitingAction : waitingActions) {
                InAppBillingAction.ActionResult result = waitingAction.execute(mService, API_VERSION, packageName);

                // Log lines go out first as "LOG" events, and the final result event comes after
                // them.
                for(String msg : result.logs) {
                    context.dispatchStatusEventAsync("LOG", msg);
                }

                context.dispatchStatusEventAsync(result.eventType, result.eventLevel);
            }
            waitingActions.clear();
            // Unbinding once the waiting actions ran means the next call binds the service again.
            context.getActivity().unbindService(mServiceConn);
        }
    };

    public InAppBillingServiceFunction(InAppBillingAction aAction) {
        action = aAction;
    }

    @Override
    public FREObject call(FREContext cntxt, FREObject[] args) {
        InAppBillingAction callAction;
        try {
        	// Arguments are checked before binding. Rejected input is reported at once and no
        	// connection is made.
        	callAction = action.getClass().getDeclaredConstructor().newInstance();
        	callAction.readArguments(args);
        	
        }
        catch (InAppBillingAction.WrongArgumentsException e) {
        	cntxt.dispatchStatusEventAsync(e.errorResult.eventType, e.errorResult.eventLevel);
        	return null;
        }
        catch (ReflectiveOperationException e) {
        	throw new IllegalStateException(e);
        }
    	
    	// Saved only after the arguments are accepted; the connection callback reads it.
    	context = cntxt;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android 5.0 and later reject implicit service intents, so the intent names the package
        // explicitly.
        serviceIntent.setPackage("com.android.vending");
        waitingActions.add(callAction);
        if (waitingActions.size() == 1 && !context.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // No billing service to bind, so the action can't run: its failure is sent instead.
            waitingActions.clear();
            InAppBillingAction.ActionResult result = callAction.serviceUnavailable();
            context.dispatchStatusEventAsync(result.eventType, result.eventLevel);
        }
        return null;

    }
}
