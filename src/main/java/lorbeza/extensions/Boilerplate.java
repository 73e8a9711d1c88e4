package lorbeza.extensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the annotations BoilerplateExtensionContext reads by reflection to inject fields, expose
 * methods and run a post-construct hook on a wrapped extension object.
 */
public class Boilerplate {

    /**
     * SINGLETON makes BoilerplateExtension reuse the first context it builds. INSTANCE builds a
     * new context on every createContext call.
     */
    public static enum Scope {
        SINGLETON,
        INSTANCE
    }

    /**
     * Marks a field that will be set to the logger
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Logger {
        String name() default "";
    }

    /**
     * Marks an optional method to be called once the context has been initialized and its
     * fields set.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    public @interface PostConstruct {
    }

    /**
     * Marks a field that will be set to a dispatcher to send events to the AIR side.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Dispatcher {
    }

    /**
     * Marks a field that will be set to the Android activity
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Activity {
    }


    /**
     * Marks a method that will be translated into an ExtensionFunction.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    public @interface Method {

        /**
         * The default is an empty string.
         */
        String name() default "";

        /**
         * The format used to convert the value returned by the method.
         */
        Format format() default Format.DEFAULT;
    }

    /**
     * Annotation for a method that will notify the AIR side asynchronously of its status.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    public @interface AsyncMethod {

        /**
         * This is the public name of the status event when notifying success. The default
         * value is an empty string.
         */
        String successEvent() default "";

        /**
         * This is the public name of the status event when notifying failure. The default
         * value is an empty string.
         */
        String faultEvent() default "";
    }

    /**
     * An enumeration describing the type of formatting to use.
     */
    public static enum Format {
        /**
         * Use the default formatting.
         */
        DEFAULT,
        /**
         * Use a JSON representation of the object.
         */
        JSON
    }

}
