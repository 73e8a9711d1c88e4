/*
 * Callback contract with a success and a fail overload for each result kind (none, boolean, int,
 * double, String, string map, Object), used to report the outcome of asynchronous work.
 */
package shaded.chartboost.extensions;

import java.util.Map;

public interface BoilerplateAsyncTask {

    public void success();

    public void success(boolean result);

    public void success(String result);

    public void success(int result);

    public void success(double result);

    public void success(Map<String, String> result);

    public void success(Object result);

    public void fail();

    public void fail(boolean result);

    public void fail(int result);

    public void fail(double result);

    public void fail(String result);

    public void fail(Map<String, String> result);

    public void fail(Object result);

}
