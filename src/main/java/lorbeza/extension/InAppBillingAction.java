/*
 * Defines a billing request run by InAppBillingServiceFunction. readArguments stores the call's
 * arguments or throws with a ready-made failure result. Then execute or serviceUnavailable yields
 * an ActionResult whose type and level are dispatched as a status event; execute's logs are also
 * sent, as separate LOG events.
 */
package lorbeza.extension;

import com.adobe.fre.FREObject;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public interface InAppBillingAction {
    public ActionResult execute(IInAppBillingService service, int apiVersion, String packageName);

    void readArguments(FREObject[] freArguments) throws WrongArgumentsException;

    /**
     * The result to send when the billing service can't be bound, so execute never runs.
     */
    ActionResult serviceUnavailable();
    
    public class WrongArgumentsException extends Exception {
    	public ActionResult errorResult;
    	
    	public WrongArgumentsException(ActionResult aErrorResult) {
    		errorResult = aErrorResult;
    	}
    }
    
    class ActionResult {
    	public String eventType;
    	public String eventLevel;
    	public ArrayList<String> logs;
    	
    	/**
    	 * Every constructor leaves no field null, so callers can append to logs and dispatch the
    	 * strings directly.
    	 */
    	public ActionResult() {
    		eventType = "";
    		eventLevel = "";
    		logs = new ArrayList<String>();
    	}
    	
    	public ActionResult(String aEventType) {
    		eventType = aEventType;
    		eventLevel = "";
    		logs = new ArrayList<String>();
    	}
    	
    	public ActionResult(String aEventType, String aEventLevel) {
    		eventType = aEventType;
    		eventLevel = aEventLevel;
    		logs = new ArrayList<String>();
    	}
    }
}
