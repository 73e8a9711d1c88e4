/*
 * Builds the AIR context for a plugin class. Each createContext call constructs an instance of the
 * wrapped class by reflection and wraps it in a BoilerplateExtensionContext that uses a Gson from
 * createGson. With SINGLETON scope, the first successfully built context is cached in a static
 * field and handed out again on later calls. With INSTANCE scope, every call builds a new one.
 */
package lorbeza.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;

public class BoilerplateExtension implements FREExtension {

    private final String TAG = BoilerplateExtension.class.getSimpleName();
    /**
     * Static, so the cached singleton context is shared by every BoilerplateExtension in the
     * process, whatever class each one wraps.
     */
    private static BoilerplateExtensionContext instance;
    private Class classRef;
    private Boilerplate.Scope scope;

    public BoilerplateExtension(Class classRef, Boilerplate.Scope scope) {
        this.classRef = classRef;
        this.scope = scope;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "Initializing extension " + classRef.getSimpleName());
    }

    @Override
    public FREContext createContext(String s) {

        BoilerplateExtensionContext result = null;

        Log.d(TAG, "Creating context ");

        // A null scope matches neither constant, so a context is built whenever nothing is cached,
        // and it is never cached itself.
        if (Boilerplate.Scope.INSTANCE.equals(scope) || instance == null) {
            Object target = null;
            try {
                Constructor ctor = classRef.getDeclaredConstructors()[0];
                Class[] args = ctor.getParameterTypes();

                // A constructor whose first parameter is a String receives the context type passed
                // in by AIR; otherwise the no-argument form is used.
                if (args.length > 0 && args[0].equals(String.class))
                    target = ctor.newInstance(s);
                else
                    target = ctor.newInstance();

            } catch (Exception e) {
                Log.e(TAG, "Unable to build extension", e);
            } finally {
                // Any construction failure leaves target null, so createContext returns null.
                if (target != null) {
                    result = BoilerplateExtensionContext.fromContext(target, createGson());
                }
            }
        } else {
            result = instance;
        }

        // If construction failed, instance stays null and the next call tries again.
        if (Boilerplate.Scope.SINGLETON.equals(scope) && instance == null) {
            instance = result;
        }

        Log.d(TAG, "Context created");

        return result;
    }

    /**
     * Subclasses can override this to supply a configured Gson, which the context uses for JSON
     * return values, dispatched objects and log messages.
     */
    protected Gson createGson() {
        return new Gson();
    }

    @Override
    public void dispose() {
    }
}
