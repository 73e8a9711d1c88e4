/*
 * Empty Android activity subclass that adds no behavior of its own.
 */
package lorbeza.extensions;

import android.app.Activity;

public class BoilerplateActivity extends Activity {
}
