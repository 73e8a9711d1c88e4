/*
 * Runs the Chartboost functions in one ordered test against a single session. getData fails before
 * startSession and succeeds after it. A batch request for 3 yields 3 ads, and showedAdData echoes
 * the adId it is given. An id never handed out fails with level AD_NOT_FOUND.
 */
package lorbeza.chartboost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;

import lorbeza.Air;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartBoostExtensionTest {

    /** One test, in order: the Chartboost session, once started, lasts the whole run. */
    @Test
    public void sessionThenEachFunction() throws Exception {
        Air air = new Air();
        Air.Extension chartboost = new Air.Extension(new ChartBoostExtension());
        // finalize fills the context's annotated fields and runs its PostConstruct methods, as
        // BoilerplateRulesTest checks, so it comes before any other call.
        chartboost.call("finalize");

        chartboost.call("getData", FREObject.newObject("menu"));
        assertEquals("AD_CALL_FAILED", air.lastEvent()[0]);

        chartboost.call("startSession", FREObject.newObject("app-id"), FREObject.newObject("app-signature"));
        chartboost.call("getData", FREObject.newObject("menu"));
        assertEquals("AD_RECEIVED", air.lastEvent()[0]);
        // The ad is kept so its adId can be passed back to showedAdData below.
        JSONObject ad = new JSONObject(air.lastEvent()[1]);
        assertEquals("menu", ad.getString("location"));

        chartboost.call("getBatchData", FREObject.newObject("level-end"), FREObject.newObject(3));
        assertEquals("AD_BATCH_RECEIVED", air.lastEvent()[0]);
        assertEquals(3, new JSONObject(air.lastEvent()[1]).getJSONArray("ads").length());

        chartboost.call("showedAdData", FREObject.newObject(ad.getString("adId")));
        assertEquals("AD_DATA_SHOWN", air.lastEvent()[0]);
        assertEquals(ad.getString("adId"), new JSONObject(air.lastEvent()[1]).getString("adId"));

        chartboost.call("showedAdData", FREObject.newObject("never-handed-out"));
        assertArrayEquals(new String[] {"AD_CALL_FAILED", "AD_NOT_FOUND"}, air.lastEvent());
    }
}
