/*
 * Binds a reflected Method to the object it is called on, so BoilerplateFunction can read the
 * method's generic signature and return format and invoke it with converted arguments.
 */
package lorbeza.extensions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class BoilerplateMethodImpl implements BoilerplateMethod {

    // The object for which this method will be invoked
    private final Object receiver;

    // The java.lang.reflect.Method instance invoked via reflection
    private final Method method;

    public BoilerplateMethodImpl(Object receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    public Method getWrappedMethod() {
        return method;
    }

    @Override
    public Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException {
        // Exceptions thrown by the target method surface wrapped in InvocationTargetException.
        return method.invoke(receiver, args);
    }

    @Override
    public Type[] getGenericParameterTypes() {
        return method.getGenericParameterTypes();
    }

    @Override
    public Type getGenericReturnType() {
        return method.getGenericReturnType();
    }

    @Override
    public String getDescription() {
        // The full signature from Method.toString, which BoilerplateFunction uses in its log
        // lines.
        return method.toString();
    }

    @Override
    public Boilerplate.Format getReturnFormat() {

        // Stays null when the method carries only AsyncMethod or no annotation, as finalizeContext
        // does; BoilerplateFunction then treats it as non-JSON.
        Boilerplate.Format result = null;

        if (method.isAnnotationPresent(Boilerplate.Method.class)) {
            Boilerplate.Method m = method.getAnnotation(Boilerplate.Method.class);
            result = m.format();
        }

        return result;
    }
}
