package shaded.chartboost.extensions;

import android.app.Activity;

/**
 * Empty subclass of android.app.Activity.
 */
public class BoilerplateActivity extends Activity{
}
