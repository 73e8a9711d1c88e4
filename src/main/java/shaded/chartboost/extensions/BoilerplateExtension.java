/*
 * Builds FREContexts by creating an instance of the given class through reflection and wrapping it
 * in a BoilerplateExtensionContext that uses this extension's Gson. Under SINGLETON scope the
 * first context built is kept in a static field and returned by later calls. Subclasses can supply
 * their own Gson by overriding createGson.
 */
package shaded.chartboost.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;

/**
 * Extension that creates its contexts by instantiating the given class reference via reflection
 * and wrapping it in a boilerplate extension context.
 */
public class BoilerplateExtension implements FREExtension {

    private final String TAG = BoilerplateExtension.class.getSimpleName();
    private Class classRef;
    private Boilerplate.Scope scope;

    /**
     * Static, so it is shared by every BoilerplateExtension in the process, not only by this one.
     */
    private static BoilerplateExtensionContext instance;

    @Override
    public void initialize() {
        Log.d(TAG, "Initializing extension " + classRef.getSimpleName());
    }

    @Override
    public FREContext createContext(String contextType) {
        Log.d(TAG, "Creating context ");

        BoilerplateExtensionContext result = null;

        // Any scope other than INSTANCE, null included, reuses a cached context when one exists.
        if (!Boilerplate.Scope.INSTANCE.equals(scope) && instance != null) {
            result = instance;
        } else {
            Object wrappedContext = null;
            try {
                // Only the first declared constructor is tried: if its first parameter is a String
                // it gets the context type, otherwise it is called with no arguments; any other
                // signature throws, is logged, and leaves result null.
                Constructor ctor = classRef.getDeclaredConstructors()[0];
                Class[] argTypes = ctor.getParameterTypes();
                if (argTypes.length > 0 && argTypes[0].equals(String.class)) {
                    wrappedContext = ctor.newInstance(contextType);
                } else {
                    wrappedContext = ctor.newInstance();
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to build extension", e);
            }
            if (wrappedContext != null) {
                result = BoilerplateExtensionContext.fromContext(wrappedContext, createGson());
            }
        }

        // Only SINGLETON fills the cache; a failed build stores null, so the next call tries
        // again.
        if (Boilerplate.Scope.SINGLETON.equals(scope) && instance == null) {
            instance = result;
        }

        Log.d(TAG, "Context created");
        return result;
    }

    /**
     * Overridable method to allow other implementations of this class to define a custom
     * Gson
     *
     * @return Gson to use for this extension
     */
    protected Gson createGson() {
        return new Gson();
    }

    @Override
    public void dispose() {
    }

    public BoilerplateExtension(Class classRef, Boilerplate.Scope scope) {
        this.classRef = classRef;
        this.scope = scope;
    }
}
