/*
 * Loads MobileUtilsExtension into a fresh Air and runs finalize before each test so its annotated
 * fields are filled. The tests check add and sort by their return values and openFBpage by the
 * intent it starts and the event it logs.
 */
package lorbeza.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import lorbeza.Air;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileUtilsExtensionTest {
    private Air air;
    private Air.Extension utils;

    @Before
    public void load() {
        air = new Air();
        utils = new Air.Extension(new MobileUtilsExtension());
        utils.call("finalize");
    }

    @Test
    public void add() {
        assertEquals(42, utils.call("add", FREObject.newObject(40), FREObject.newObject(2)).getAsInt());
    }

    @Test
    public void sort() {
        // The result is a new FREArray in ascending string order: apple, fig, pear.
        FREArray sorted = (FREArray) utils.call("sort", Air.array(FREObject.newObject("pear"), FREObject.newObject("apple"), FREObject.newObject("fig")));
        assertEquals(3, sorted.getLength());
        assertEquals("apple", sorted.getObjectAt(0).getAsString());
        assertEquals("fig", sorted.getObjectAt(1).getAsString());
        assertEquals("pear", sorted.getObjectAt(2).getAsString());
    }

    @Test
    public void openFBpage() {
        // With no Facebook app installed, the call returns true, starts an ACTION_VIEW for the
        // https page URL, and logs a LOG event naming that URL.
        assertTrue(utils.call("openFBpage", FREObject.newObject("1234")).getAsBool());
        Intent browser = air.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/1234", browser.getDataString());
        assertEquals("LOG", air.lastEvent()[0]);
        assertTrue(air.lastEvent()[1].contains("https://www.facebook.com/1234"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(air.activity.getPackageManager()).installPackage(facebook);
        utils.call("openFBpage", FREObject.newObject("1234"));
        assertEquals("fb://page/1234", air.nextStarted().getDataString());
    }
}
