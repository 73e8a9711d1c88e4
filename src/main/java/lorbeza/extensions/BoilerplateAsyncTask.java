/*
 * Callback contract for reporting the outcome of asynchronous work: success or fail. Each is
 * overloaded for no value, a string, boolean, double, int, object or string map.
 */
package lorbeza.extensions;

import java.util.Map;

public interface BoilerplateAsyncTask {
    void success();
    void success(String result);
    void success(boolean result);
    void success(double result);
    void success(int result);
    void success(Object result);
    void success(Map<String,String> result);

    void fail();
    void fail(String error);
    void fail(boolean error);
    void fail(double error);
    void fail(int status);
    void fail(Object error);
    void fail(Map<String,String> error);
}
