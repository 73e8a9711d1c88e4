/*
 * Declares the scope and return-format enums and the annotations that mark which methods of a
 * wrapped class are exposed and which public fields receive injected helpers. All annotations are
 * kept at runtime, so BoilerplateExtensionContext and BoilerplateFunction can find them by
 * reflection.
 */
package shaded.chartboost.extensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Boilerplate {

    /**
     * SINGLETON makes BoilerplateExtension reuse its first built context, while INSTANCE builds a
     * new one on every createContext call.
     */
    public enum Scope {
        SINGLETON, INSTANCE
    }

    public enum Format {
        DEFAULT, JSON
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Method {
        String name() default "";

        /**
         * With JSON, BoilerplateFunction turns a return value it has no direct conversion for into
         * a Gson string; otherwise that case throws.
         */
        Format format() default Format.DEFAULT;

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PostConstruct {

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AsyncMethod {
        String successEvent() default "";

        String faultEvent() default "";
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Logger {
        String name() default "";
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Dispatcher {

    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Activity {

    }
}
