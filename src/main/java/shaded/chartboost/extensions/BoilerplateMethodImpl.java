/*
 * Binds a reflective Method to the object it runs on and hands signature queries, description and
 * invocation to that Method. BoilerplateExtensionContext builds one per exposed method, and one
 * whose receiver is the context itself for finalize.
 */
package shaded.chartboost.extensions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class BoilerplateMethodImpl implements BoilerplateMethod {

    private final Object receiver;
    private final Method method;

    public BoilerplateMethodImpl(Object receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    @Override
    public Method getWrappedMethod() {
        return method;
    }

    public Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException {
        return method.invoke(this.receiver, args);
    }

    public Type[] getGenericParameterTypes() {
        return method.getGenericParameterTypes();
    }

    public Type getGenericReturnType() {
        return method.getGenericReturnType();
    }

    @Override
    public String getDescription() {
        return method.toString();
    }

    @Override
    public Boilerplate.Format getReturnFormat() {
        // Returns null instead of DEFAULT when the method has no @Method annotation, such as an
        // @AsyncMethod-only method. BoilerplateFunction checks only for JSON, so null behaves like
        // DEFAULT.
        Boilerplate.Format format = null;
        if (method.isAnnotationPresent(Boilerplate.Method.class)) {
            Boilerplate.Method def = method.getAnnotation(Boilerplate.Method.class);
            format = def.format();
        }
        return format;
    }
}
