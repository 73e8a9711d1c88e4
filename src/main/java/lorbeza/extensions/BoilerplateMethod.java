package lorbeza.extensions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * This class represents a method to be invoked when an event is received.
 * It wraps a java.lang.reflect.Method instance and holds a reference to the
 * receiver.
 */
public interface BoilerplateMethod {

    Method getWrappedMethod();

    /**
     * Called by BoilerplateFunction to invoke the wrapped method without error handling.
     *
     * @param args The array of arguments to provide the method
     * @throws java.lang.reflect.InvocationTargetException
     * @throws IllegalAccessException
     */
    Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException;

    /**
     * Generic types keep collection element types visible to BoilerplateFunction's conversion.
     */
    Type[] getGenericParameterTypes();

    Type getGenericReturnType();

    String getDescription();

    /**
     * May be null. BoilerplateMethodImpl returns null when Boilerplate.Method is absent.
     */
    Boilerplate.Format getReturnFormat();
}
