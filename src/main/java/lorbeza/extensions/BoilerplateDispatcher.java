/*
 * Sends a named event with a string or object payload.
 */
package lorbeza.extensions;

public interface BoilerplateDispatcher {
    void dispatch(String type, String result);
    void dispatch(String type, Object result);
}
