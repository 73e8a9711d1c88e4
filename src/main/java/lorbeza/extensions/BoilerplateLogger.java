/*
 * Leveled logging contract: each method takes a message pattern plus string arguments, and log
 * takes the numeric level directly.
 */
package lorbeza.extensions;

public interface BoilerplateLogger {
    void log(int level, String msg, String... args);

    void debug(String msg, String... args);

    void info(String msg, String... args);

    void warn(String msg, String... args);

    void error(String msg, String... args);

    void fatal(String msg, String... args);
}
