/*
 * Bridges one AIR call to a wrapped Java method. call reads the generic parameter types and
 * converts each incoming FREObject with convert(Type, FREObject). It then invokes the method and
 * converts any non-null return value back with convert(Object, Format, Type), using the method's
 * return format. Argument-count, conversion and invocation failures are logged and become a null
 * result instead of an exception reaching AIR.
 */
package lorbeza.extensions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public class BoilerplateFunction implements FREFunction {

    private static String TAG = BoilerplateFunction.class.getSimpleName();
    private final Gson gson;
    public BoilerplateMethod wrappedMethod;

    public BoilerplateFunction(BoilerplateMethod wrappedMethod, Gson gson) {
        this.wrappedMethod = wrappedMethod;
        this.gson = gson;
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        FREObject result = null;

        final Type[] paramTypes = wrappedMethod.getGenericParameterTypes();

        // Surplus AIR arguments are ignored; too few logs an error and returns null without
        // invoking the method.
        if (freObjects.length < paramTypes.length) {

            Log.e(TAG, "Invalid number of arguments");

        } else {

            Object args[] = null;

            try {

                args = readArgs(paramTypes, freObjects);

                if (args == null)
                    return result;

            } catch (Exception e) {

                Log.e(TAG, "Could not read arguments", e);

            } finally {

                // Runs whether or not readArgs threw, so a conversion exception also ends the call
                // with a null result.
                if (args == null)
                    return result;

            }

            try {

                Object returnValue = wrappedMethod.invoke(args);

                if (returnValue != null) {

                    Log.d(TAG, "Method " + wrappedMethod.getDescription() + " returned " + returnValue);
                    result = convert(returnValue, wrappedMethod.getReturnFormat(), wrappedMethod.getGenericReturnType());

                } else {
                    Log.d(TAG, "Method " + wrappedMethod.getDescription() + " returned nothing");
                }

            } catch (Exception e) {
                Log.e(TAG, "Could not read return value", e);
            }

        }

        return result;
    }


    private Object[] readArgs(Type[] types, FREObject[] freArgs) throws Exception {

        Object[] result = new Object[types.length];

        for (int i = 0; i < types.length; ++i) {
            result[i] = convert(types[i], freArgs[i]);
        }

        return result;
    }

    private Object convert(Type type, FREObject input) throws Exception {

        Object result = null;

        if (type instanceof Class) {

            Class _type = (Class) type;

            // Accepted argument types are String, the Boolean wrapper, primitive int, primitive
            // double, arrays of accepted classes, and parameterized collections; anything else
            // throws BoilerplateTypeException.
            if (_type.equals(String.class)) {

                result = input.getAsString();

            } else if (_type.equals(Boolean.class)) {

                result = input.getAsBool();

            } else if (_type.equals(int.class)) {

                result = input.getAsInt();

            } else if (_type.equals(double.class)) {

                result = input.getAsDouble();

            } else if (_type.isArray()) {

                // Example: an int[] parameter given the AIR array [7, 9] creates a length-2 int
                // array and fills it through getAsInt, giving {7, 9}.
                Class componentType = _type.getComponentType();
                FREArray inputArray = (FREArray) input;
                final int length = (int) inputArray.getLength();

                result = Array.newInstance(componentType, length);

                for (int i = 0; i < length; ++i)
                    Array.set(result, i, convert(componentType, inputArray.getObjectAt(i)));

            } else {
                throw new BoilerplateTypeException("Could not convert input type " + input.getClass().toString() + " to " + type.toString());
            }

        } else if (type instanceof ParameterizedType) {

            ParameterizedType _type = (ParameterizedType) type;
            Class rawType = (Class) _type.getRawType();
            // The raw type is instantiated through its no-argument constructor, so it must be a
            // concrete class such as ArrayList; an interface such as List makes newInstance throw.
            Collection c = (Collection) rawType.newInstance();
            // Only the first type argument is used, and it must be a plain class; a nested
            // parameterized type fails this cast.
            Class componentType = (Class) _type.getActualTypeArguments()[0];
            FREArray inputArray = (FREArray) input;

            final long length = inputArray.getLength();

            for (long i = 0; i < length; ++i)
                c.add(convert(componentType, inputArray.getObjectAt(i)));

            return c;

        } else {

            throw new BoilerplateTypeException("Could not convert input type " + input.getClass().toString() + " to " + type.toString());

        }

        return result;
    }

    private FREObject convert(Object input, Boilerplate.Format format, Type type) throws Exception {

        FREObject result;

        // Simple classes map to AIR primitives and arrays recurse; any other class needs format
        // JSON, which Gson turns into an AIR string.
        if (type instanceof Class) {

            Class _type = (Class) type;

            if (_type.equals(String.class)) {

                result = FREObject.newObject((String) input);

            } else if (_type.equals(Boolean.class) || _type.equals(boolean.class)) {

                result = FREObject.newObject(((Boolean) input).booleanValue());

            } else if (_type.equals(Integer.class) || _type.equals(int.class)) {

                result = FREObject.newObject(((Integer) input).intValue());

            } else if (_type.equals(Double.class) || _type.equals(double.class)) {

                result = FREObject.newObject(((Double) input).doubleValue());

            } else if (_type.isArray()) {

                // Elements always convert with DEFAULT, so an array of some other class throws
                // even when the method requests JSON.
                Class componentType = _type.getComponentType();

                final int length = Array.getLength(input);
                FREArray output = FREArray.newArray(length);

                for (int i = 0; i < length; ++i)
                    output.setObjectAt(i, convert(Array.get(input, i), Boilerplate.Format.DEFAULT, componentType));

                result = output;

            } else if (Boilerplate.Format.JSON.equals(format)) {

                result = FREObject.newObject(gson.toJson(input));

            } else {

                throw new BoilerplateTypeException("Unsupported return type " + _type.getSimpleName() + " for format " + format);
            }

        } else if (type instanceof ParameterizedType && !Boilerplate.Format.JSON.equals(format)) {

            ParameterizedType _type = (ParameterizedType) type;
            Class rawType = (Class) _type.getRawType();

            // Example: a Map<String,String> return with DEFAULT format throws here, while a
            // List<Integer> holding 3 and 4 becomes a two-element FREArray.
            if (!Collection.class.isAssignableFrom(rawType))
                throw new BoilerplateTypeException("Unsupported return type " + rawType.getSimpleName() + " for format " + format);

            Collection c = (Collection) input;
            Class componentType = (Class) _type.getActualTypeArguments()[0];

            Iterator itr = c.iterator();
            final int length = c.size();

            FREArray output = FREArray.newArray(length);

            for (int i = 0; i < length; i++)
                output.setObjectAt(i, convert(itr.next(), Boilerplate.Format.DEFAULT, componentType));

            result = output;

        } else if (Boilerplate.Format.JSON.equals(format)) {

            result = FREObject.newObject(gson.toJson(input));

        } else {
            throw new BoilerplateTypeException("Unsupported return type " + type);
        }

        return result;
    }

}
