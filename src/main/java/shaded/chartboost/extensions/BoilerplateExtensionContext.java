/*
 * Presents an annotated plain object as an FREContext. getFunctions exposes the object's @Method
 * and @AsyncMethod methods as BoilerplateFunctions keyed by name, plus a "finalize" function bound
 * to this context's finalizeContext. The object's helper fields stay unset until finalizeContext
 * runs. It injects a logger, the activity and a dispatcher into matching public fields and then
 * invokes a @PostConstruct method. Both helpers report through asynchronous status events, with
 * objects serialized by the shared Gson.
 */
package shaded.chartboost.extensions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Context object for extensions using the Boilerplate model.
 * <p/>
 * This object assumes you have annotated your class members in the following ways: <code>
 * @Boilerplate.Method, @Boilerplate.AsyncMethod: public methods to be exposed to the ActionScript side
 * @Boilerplate.Logger, @Boilerplate.Activity, @Boilerplate.Dispatcher: Public properties which will
 * be populated with helper objects when the context is finalized
 * </code>
 */
public class BoilerplateExtensionContext extends FREContext {

    /**
     * Used for argument and return conversion in every exposed function, and for dispatcher and
     * log payloads.
     */
    private final Gson gson;
    private Object wrappedContext;
    private BoilerplateDispatcher dispatcher;
    private BoilerplateLogger logger;

    private BoilerplateExtensionContext(Object wrappedContext) {
        this.wrappedContext = wrappedContext;
        this.gson = new Gson();
    }

    private BoilerplateExtensionContext(Object wrappedContext, Gson gson) {
        this.wrappedContext = wrappedContext;
        this.gson = gson;
    }

    public static BoilerplateExtensionContext fromContext(Object wrappedContext) {
        return new BoilerplateExtensionContext(wrappedContext);
    }

    public static BoilerplateExtensionContext fromContext(Object wrappedContext, Gson gson) {
        return new BoilerplateExtensionContext(wrappedContext, gson);
    }

    public void finalizeContext() throws IllegalAccessException, InvocationTargetException {
        logger = new ContextBoilerplateLogger();
        dispatcher = new ContextBoilerplateDispatcher();
        // getFields sees only public fields, inherited ones included. The declared type must equal
        // the helper type exactly, so a field typed as a subclass or superclass is skipped.
        for (Field field : wrappedContext.getClass().getFields()) {
            if (field.isAnnotationPresent(Boilerplate.Logger.class) && field.getType().equals(BoilerplateLogger.class)) {
                field.set(wrappedContext, logger);
            } else if (field.isAnnotationPresent(Boilerplate.Activity.class) && field.getType().equals(Activity.class)) {
                field.set(wrappedContext, getActivity());
            } else if (field.isAnnotationPresent(Boilerplate.Dispatcher.class) && field.getType().equals(BoilerplateDispatcher.class)) {
                field.set(wrappedContext, dispatcher);
            }
        }
        // Only the first annotated method found is invoked, with no arguments. getMethods has no
        // fixed order, so with several @PostConstruct methods which one runs is not determined.
        for (java.lang.reflect.Method method : wrappedContext.getClass().getMethods()) {
            if (method.isAnnotationPresent(Boilerplate.PostConstruct.class)) {
                method.invoke(wrappedContext);
                break;
            }
        }
    }

    Object getWrappedContext() {
        return wrappedContext;
    }

    @Override
    public void dispose() {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> result = new HashMap<String, FREFunction>();
        // The map is keyed by plain method name, so overloads overwrite each other and only one of
        // them is kept.
        for (java.lang.reflect.Method method : wrappedContext.getClass().getMethods()) {
            if (method.isAnnotationPresent(Boilerplate.Method.class) || method.isAnnotationPresent(Boilerplate.AsyncMethod.class)) {
                result.put(method.getName(), new BoilerplateFunction(new BoilerplateMethodImpl(wrappedContext, method), gson));
            }
        }
        try {
            // Put last, so it replaces any wrapped method named finalize. getMethod here needs
            // finalizeContext to stay public and parameterless.
            result.put("finalize", new BoilerplateFunction(new BoilerplateMethodImpl(this, this.getClass().getMethod("finalizeContext")), gson));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class ContextBoilerplateDispatcher implements BoilerplateDispatcher {
        @Override
        public void dispatch(String event, String result) {
            dispatchStatusEventAsync(event, result);
        }

        @Override
        public void dispatch(String event, Object result) {
            // A null payload is sent as an empty string rather than the JSON text null.
            dispatchStatusEventAsync(event, result == null ? "" : gson.toJson(result));
        }
    }

    private class ContextBoilerplateLogger implements BoilerplateLogger {

        /**
         * Severity values sent as the level of each LOG event.
         */
        static final int DEBUG = 2;
        static final int INFO = 4;
        static final int WARN = 6;
        static final int ERROR = 8;
        static final int FATAL = 1000;

        /**
         * One MessageFormat is reused and given a new pattern on every call, so log holds the
         * logger's lock while it uses it.
         */
        final MessageFormat format;

        ContextBoilerplateLogger() {
            format = new MessageFormat("");
        }

        @Override
        public synchronized void log(int severity, String message, String[] values) {
            // The message is a MessageFormat pattern. For example, "Loaded {0} of {1}" with values
            // ["3", "5"] gives "Loaded 3 of 5".
            format.applyPattern(message);
            LogMessage logMessage = new LogMessage(severity, format.format(values));
            // The payload is a JSON object holding the level and msg fields.
            dispatchStatusEventAsync("LOG", gson.toJson(logMessage));
        }

        @Override
        public void debug(String message, String... values) {
            log(DEBUG, message, values);
        }

        @Override
        public void info(String message, String... values) {
            log(INFO, message, values);
        }

        @Override
        public void warn(String message, String... values) {
            log(WARN, message, values);
        }

        @Override
        public void error(String message, String... values) {
            log(ERROR, message, values);
        }

        @Override
        public void fatal(String message, String... values) {
            log(FATAL, message, values);
        }

        private class LogMessage {
            public int level;
            public String msg;

            public LogMessage(int level, String msg) {
                this.level = level;
                this.msg = msg;
            }
        }
    }
}
