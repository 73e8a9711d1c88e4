/*
 * Adapts an arbitrary plugin object to AIR's FREContext. getFunctions exposes the object's public
 * methods annotated Method or AsyncMethod as BoilerplateFunction entries, plus a "finalize" entry
 * that runs finalizeContext. finalizeContext injects a logger, a dispatcher and the Android
 * activity into the object's annotated public fields, then runs one PostConstruct method. The
 * logger and dispatcher both send status events back through this context, serializing objects
 * with the shared Gson.
 */
package lorbeza.extensions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class BoilerplateExtensionContext extends FREContext {

    /**
     * Shared by every function built in getFunctions and by the inner logger and dispatcher.
     */
    private final Gson gson;
    private Object wrappedContext;

    // Placeholders for settable properties
    private BoilerplateLogger logger;
    private BoilerplateDispatcher dispatcher;

    private BoilerplateExtensionContext(Object wrappedContext, Gson gson) {
        this.wrappedContext = wrappedContext;
        this.gson = gson;
    }

    private BoilerplateExtensionContext(Object wrappedContext) {
        this.wrappedContext = wrappedContext;
        this.gson = new Gson();
    }

    public static BoilerplateExtensionContext fromContext(Object wrappedContext, Gson gson) {
        return new BoilerplateExtensionContext(wrappedContext, gson);
    }

    public static BoilerplateExtensionContext fromContext(Object wrappedContext) {
        return new BoilerplateExtensionContext(wrappedContext);
    }

    /**
     * Reached from AIR only through the "finalize" function, so the wrapped object's annotated
     * fields stay unset until AIR calls it. Each call creates a fresh logger and dispatcher and
     * injects them again.
     */
    public void finalizeContext() throws IllegalAccessException, InvocationTargetException {

        // Setup
        logger = new ContextBoilerplateLogger();
        dispatcher = new ContextBoilerplateDispatcher();

        // Set all the fields
        for (Field f : wrappedContext.getClass().getFields()) {
            // Only public fields are visited, inherited ones included, and the declared type must
            // match exactly; a subtype or supertype field is skipped.
            if (f.isAnnotationPresent(Boilerplate.Logger.class) && f.getType().equals(BoilerplateLogger.class)) {
                f.set(wrappedContext, logger);
            } else if (f.isAnnotationPresent(Boilerplate.Activity.class) && f.getType().equals(Activity.class)) {
                f.set(wrappedContext, getActivity());
            } else if (f.isAnnotationPresent(Boilerplate.Dispatcher.class) && f.getType().equals(BoilerplateDispatcher.class)) {
                f.set(wrappedContext, dispatcher);
            }
        }

        // Invoke the optional post construct method
        for (Method m : wrappedContext.getClass().getMethods()) {
            // The method takes no arguments, and its failures propagate out of finalizeContext.
            // The break means only one annotated method runs even if several exist.
            if (m.isAnnotationPresent(Boilerplate.PostConstruct.class)) {
                m.invoke(wrappedContext);
                break;
            }
        }
    }

    Object getWrappedContext() {
        return wrappedContext;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        // Entries are keyed by the Java method name, so same-named overloads overwrite each other
        // and only one survives.
        for (Method m : wrappedContext.getClass().getMethods()) {
            if (m.isAnnotationPresent(Boilerplate.Method.class) || m.isAnnotationPresent(Boilerplate.AsyncMethod.class)) {
                functionMap.put(m.getName(), new BoilerplateFunction(new BoilerplateMethodImpl(wrappedContext, m), gson));
            }
        }

        // Default context initialization.
        try {
            Method m = this.getClass().getMethod("finalizeContext");
            // Added last, so it replaces any wrapped method also named finalize; finalizeContext
            // returns void, so AIR gets a null result.
            functionMap.put("finalize", new BoilerplateFunction(new BoilerplateMethodImpl(this, m), gson));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return functionMap;
    }

    @Override
    public void dispose() {

    }

    private class ContextBoilerplateDispatcher implements BoilerplateDispatcher {

        public void dispatch(String event, String status) {
            dispatchStatusEventAsync(event, status);
        }

        public void dispatch(String event, Object status) {
            // A null payload is sent as an empty string rather than the JSON text null.
            dispatchStatusEventAsync(event, status == null ? "" : gson.toJson(status));
        }

    }

    private class ContextBoilerplateLogger implements BoilerplateLogger {

        /**
         * Level values sent to AIR. Changing them changes what the AIR side receives.
         */
        static final int DEBUG = 2;
        static final int INFO = 4;
        static final int WARN = 6;
        static final int ERROR = 8;
        static final int FATAL = 1000;

        /**
         * A single MessageFormat is reused for every message, which is why log is synchronized.
         */
        final MessageFormat format = new MessageFormat("");

        private class LogMessage {
            public int level;
            public String msg;

            public LogMessage(int level, String msg) {
                this.level = level;
                this.msg = msg;
            }
        }

        @Override
        public synchronized void log(int level, String msg, String[] args) {
            format.applyPattern(msg);
            LogMessage message = new LogMessage(level, format.format(args));
            dispatchStatusEventAsync("LOG", gson.toJson(message));
        }

        @Override
        public void debug(String msg, String... args) {
            log(DEBUG, msg, args);
        }

        @Override
        public void info(String msg, String... args) {
            log(INFO, msg, args);
        }

        @Override
        public void warn(String msg, String... args) {
            log(WARN, msg, args);
        }

        @Override
        public void error(String msg, String... args) {
            log(ERROR, msg, args);
        }

        @Override
        public void fatal(String msg, String... args) {
            log(FATAL, msg, args);
        }
    }

}
