/*
 * Invocable method bound to its receiver. It gives BoilerplateFunction the generic signature used
 * for conversion, a description for logging and the declared return format.
 */
package shaded.chartboost.extensions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public interface BoilerplateMethod {
    Type getGenericReturnType();

    Type[] getGenericParameterTypes();

    Method getWrappedMethod();

    Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException;

    public String getDescription();

    public Boilerplate.Format getReturnFormat();
}
