/*
 * Forwards calls from the boilerplate framework to the Chartboost SDK and turns each SDK callback
 * into a dispatched event. startSession sets SDK preferences and runs the shared instance's create
 * and start steps on the held activity. Each of the three data methods issues one ChartboostData
 * request, whose callback dispatches the returned JSON as text on success or the error's string on
 * failure. All failures share one event name, so a listener can tell them apart only by order or
 * payload.
 */
package lorbeza.chartboost;

import android.app.Activity;

import com.chartboost.sdk.CBPreferences;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.special.ChartboostData;

import org.json.JSONObject;

import shaded.chartboost.extensions.Boilerplate;
import shaded.chartboost.extensions.BoilerplateDispatcher;
import shaded.chartboost.extensions.BoilerplateLogger;

public class ChartBoostExtensionContext {

	/**
	 * The three annotated fields are never assigned in this class, so they must be set before any
	 * method runs: every method logs through logger, and every callback dispatches through
	 * dispatcher.
	 */
	@Boilerplate.Activity public Activity activity;
	@Boilerplate.Dispatcher public BoilerplateDispatcher dispatcher;
	@Boilerplate.Logger public BoilerplateLogger logger;
	
	// ==========================================================================
	// MEMBERS
	// ==========================================================================

	private Chartboost cb;

	/**
	 * Event names sent to the dispatcher. AD_CALL_FAILED is used by all three data calls, so its
	 * payload is the only hint of which request failed.
	 */
	private static final String AD_CALL_FAILED = "AD_CALL_FAILED";
	private static final String AD_RECEIVED = "AD_RECEIVED";
	private static final String AD_BATCH_RECEIVED = "AD_BATCH_RECEIVED";
	private static final String AD_DATA_SHOWN = "AD_DATA_SHOWN";
	
	// ==========================================================================
	// FUNCTIONS
	// ==========================================================================

	@Boilerplate.Method
	public void startSession(String app_id, String app_signature) {
		logger.debug("ChartBoostExtensionContext.startSession( " +app_id +" )");
		
		cb = Chartboost.sharedChartboost();
		// set the user agent suffix to air
		CBPreferences.getInstance().setUserAgentSuffix("air");

		// Both preference changes go through the shared preferences object and come before
		// onCreate, so they are in place when the session starts.
		CBPreferences.getInstance().setImpressionsUseActivities(true);

		// onCreate runs before onStart, the same order as the activity lifecycle steps these calls
		// are named after.
		cb.onCreate(activity, app_id, app_signature, null);
		cb.onStart(activity);
	}

	@Boilerplate.Method
	public void getData(String advertising_location) {
		logger.debug("ChartBoostExtensionContext.getData( "+ advertising_location+ " )");
		
		ChartboostData.get(advertising_location, new Chartboost.CBAPIResponseCallback()
		{
		    @Override
		    public void onSuccess(JSONObject data)
		    {
		    	logger.debug("ChartBoostExtensionContext.get successful");
		    	dispatcher.dispatch(AD_RECEIVED, data.toString() );
		    }

		    @Override
		    public void onFailure(CBError.CBImpressionError error) {
		    	logger.error("ChartBoostExtensionContext.get failed");
		    	dispatcher.dispatch(AD_CALL_FAILED,  error.toString() );
		    }
		});
	}

	@Boilerplate.Method
	public void getBatchData(String advertising_location,int batch_size) {
		logger.debug("ChartBoostExtensionContext.getBatchData( "+ advertising_location+ ", " + batch_size +" )");
		ChartboostData.getBatch(advertising_location, batch_size, new Chartboost.CBAPIResponseCallback() {
		    @Override
		    public void onSuccess(JSONObject data) {
		    	logger.debug("ChartBoostExtensionContext.getBatch successful");
		    	dispatcher.dispatch(AD_BATCH_RECEIVED, data.toString() );
		    }

		    @Override
		    public void onFailure(CBError.CBImpressionError error) {
		    	logger.error("ChartBoostExtensionContext.getBatch failed");
		    	dispatcher.dispatch(AD_CALL_FAILED,  error.toString() );
		    }
		});
	}

	@Boilerplate.Method
	public void showedAdData(String advertising_id) {
		logger.debug("ChartBoostExtensionContext.showedAdData()");

		ChartboostData.show(advertising_id,  new Chartboost.CBAPIResponseCallback()
		{
		    @Override
		    public void onSuccess(JSONObject data)
		    {
		    	logger.debug("ChartBoostExtensionContext.show successful");
		    	dispatcher.dispatch(AD_DATA_SHOWN, data.toString() );
		    }

			@Override
			public void onFailure(CBError.CBImpressionError error) {				
				logger.error("ChartBoostExtensionContext.show failed");
				dispatcher.dispatch(AD_CALL_FAILED,  error.toString() );
			}
		});
	}
}
