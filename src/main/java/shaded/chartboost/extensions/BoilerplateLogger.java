/*
 * Logging contract with one general log method and a level helper for each severity. In the
 * context's implementation each helper calls log with a fixed severity, and the message is a
 * MessageFormat pattern filled from values.
 */
package shaded.chartboost.extensions;

public interface BoilerplateLogger {

    public void log(int severity, String message, String... values);

    public void debug(String message, String... values);

    public void info(String message, String... values);

    public void warn(String message, String... values);

    public void error(String message, String... values);

    public void fatal(String message, String... values);
}
