/*
 * Sends a named event with a String or Object payload to the listening side.
 */
package shaded.chartboost.extensions;

public interface BoilerplateDispatcher {
    public void dispatch(String event, String result);

    public void dispatch(String event, Object result);
}
