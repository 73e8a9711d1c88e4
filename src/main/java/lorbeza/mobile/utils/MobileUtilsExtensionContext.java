/*
 * Exposes host-callable methods and host-injected logger and activity fields: integer addition,
 * in-place string sorting, and opening a Facebook page in the native app when its package is
 * installed, otherwise in the browser.
 */
package lorbeza.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import lorbeza.extensions.Boilerplate;
import lorbeza.extensions.BoilerplateLogger;

public class MobileUtilsExtensionContext {

	@Boilerplate.Logger
	public BoilerplateLogger logger;

	@Boilerplate.Activity
	public Activity activity;

	@Boilerplate.Method
	public int add(int val1, int val2) {
		return val1+val2;
	}

	@Boilerplate.Method
	public List<String> sort(String[] list) {
		// The caller's array is sorted in place, and Arrays.asList returns a list backed by that
		// same array, so later writes to either show in both.
		Arrays.sort(list);
		return Arrays.asList(list);
	}
	
	/**
	 * Open a facebook page from a page ID (as String)
	 * @param id The fb page id
	 *
	 */
	@Boilerplate.Method
	public boolean openFBpage(String id) {
		Intent intent;
		
		boolean FBappInstalled = _appInstalled("com.facebook.katana"); 
		
        if (FBappInstalled) {
        	logger.debug("onpening FB page from app : fb://page/{0}", id);
        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+id));
        }
        else {
        	logger.debug("onpening FB page from browser : https://www.facebook.com/{0}", id);
        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+id));
        }

        activity.startActivity(intent);
        
        return true;
	}
	
	private boolean _appInstalled(String packageName) {
		logger.debug(	"Checking if an app is registered with a package name {0} is installed", packageName);
		PackageManager pm = activity.getPackageManager();
		boolean appInstalled = false;
		try {
			// With flags 0 this throws NameNotFoundException when no package has that name, so
			// reaching the next line means the app is installed.
			pm.getApplicationInfo(packageName, 0);
			appInstalled = true;
			logger.debug("App installed");
		}
		catch (PackageManager.NameNotFoundException e) {
			logger.debug("App not installed");
			appInstalled = false;
		}
		return appInstalled;
	}
}
