/*
 * Adapts one BoilerplateMethod to an FREFunction. call turns each incoming FREObject into the Java
 * type of the matching declared parameter, invokes the method, and turns a non-null return value
 * back into an FREObject. Conversion in both directions recurses element by element through arrays
 * and generic collections. Too few arguments, failed argument reading, a failed invocation or a
 * failed return conversion are each logged and yield null.
 */
package shaded.chartboost.extensions;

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
        FREObject freResult = null;
        Type[] types = wrappedMethod.getGenericParameterTypes();
        // Surplus arguments are ignored, since readArgs reads only as many as there are
        // parameters.
        if (freObjects.length < types.length) {
            Log.e(TAG, "Invalid number of arguments");
        } else {
            Object[] args = null;
            try {
                args = readArgs(types, freObjects);
                if (args == null) {
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not read arguments", e);
                return null;
            }

            try {
                // An exception thrown by the wrapped method arrives wrapped in
                // InvocationTargetException and is only logged below.
                Object result = wrappedMethod.invoke(args);
                if (result != null) {
                    Log.d(TAG, "Method " + wrappedMethod.getDescription() + " returned " + result);
                    // The declared generic return type picks the conversion, not the runtime class
                    // of result.
                    freResult = convert(result, wrappedMethod.getReturnFormat(), wrappedMethod.getGenericReturnType());

                } else {
                    Log.d(TAG, "Method " + wrappedMethod.getDescription() + " returned nothing");
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not read return value", e);
            }
        }
        return freResult;
    }

    private Object[] readArgs(Type[] types, FREObject[] freObjects) throws Exception {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = convert(types[i], freObjects[i]);
        }
        return result;
    }

    /**
     * Accepted parameter types are String, boxed Boolean, primitive int, primitive double, arrays
     * of these, and parameterized collection classes. Anything else, including primitive boolean
     * or boxed Integer, throws BoilerplateTypeException.
     */
    private Object convert(Type type, FREObject input) throws Exception {
        if (type instanceof Class) {
            Class cls = (Class) type;
            if (cls.equals(String.class)) {
                return input.getAsString();
            } else if (cls.equals(Boolean.class)) {
                return input.getAsBool();
            } else if (cls.equals(Integer.TYPE)) {
                return input.getAsInt();
            } else if (cls.equals(Double.TYPE)) {
                return input.getAsDouble();
            } else if (cls.isArray()) {

                Class arraycls = cls.getComponentType();
                FREArray inputArray = (FREArray) input;
                int length = (int) inputArray.getLength();
                Object array = Array.newInstance(arraycls, length);
                for (int i = 0; i < length; i++) {
                    // Recursing on the component type lets nested arrays such as String[][]
                    // convert level by level.
                    Array.set(array, i, convert(arraycls, inputArray.getObjectAt(i)));
                }
                return array;
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Class cls = (Class) parameterizedType.getRawType();
            // The raw type is created through its no-argument constructor, so a parameter declared
            // as ArrayList<String> works, while an interface such as List<String> fails here.
            Collection collection = (Collection) cls.newInstance();

            // The element type is cast to Class, so a nested generic such as
            // ArrayList<ArrayList<String>> throws ClassCastException.
            Class collectionType = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
            FREArray inputArray = (FREArray) input;
            long length = inputArray.getLength();
            for (long i = 0; i < length; i++) {
                collection.add(convert(collectionType, inputArray.getObjectAt(i)));
            }
            return collection;
        }
        throw new BoilerplateTypeException("Could not convert input type " + input.getClass().toString() + " to " + type.toString());
    }

    /**
     * A return type declared as Object or as a custom class reaches the final else branch of the
     * Class case, so it converts only with JSON format.
     */
    private FREObject convert(Object output, Boilerplate.Format format, Type type) throws Exception {
        FREObject result;
        if (type instanceof Class) {
            Class cls = (Class) type;
            if (cls.equals(String.class)) {
                result = FREObject.newObject((String) output);
            } else if (cls.equals(Boolean.class) || cls.equals(Boolean.TYPE)) {
                result = FREObject.newObject((Boolean) output);
            } else if (cls.equals(Integer.class) || cls.equals(Integer.TYPE)) {
                result = FREObject.newObject((Integer) output);
            } else if (cls.equals(Double.class) || cls.equals(Double.TYPE)) {
                result = FREObject.newObject((Double) output);
            } else if (cls.isArray()) {
                Class arraycls = cls.getComponentType();
                int length = Array.getLength(output);
                FREArray array = FREArray.newArray(length);
                for (int i = 0; i < length; i++) {
                    // Elements use DEFAULT format, so an array of custom objects throws even when
                    // the method asks for JSON.
                    array.setObjectAt(i, convert(Array.get(output, i), Boilerplate.Format.DEFAULT, arraycls));
                }
                result = array;
            } else {
                if (Boilerplate.Format.JSON.equals(format)) {
                    result = FREObject.newObject(gson.toJson(output));
                } else {
                    throw new BoilerplateTypeException("Unsupported return type " + cls.getSimpleName() + " for format " + format);
                }
            }
        } else if (type instanceof ParameterizedType && !Boilerplate.Format.JSON.equals(format)) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Class cls = (Class) parameterizedType.getRawType();
            if (!Collection.class.isAssignableFrom(cls)) {
                throw new BoilerplateTypeException("Unsupported return type " + cls.getSimpleName() + " for format " + format);
            }
            Collection collection = (Collection) output;

            Class collectionType = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
            Iterator iterator = collection.iterator();
            int length = collection.size();
            FREArray array = FREArray.newArray(length);
            for (int i = 0; i < length; i++) {
                // Indices follow the collection's iteration order.
                array.setObjectAt(i, convert(iterator.next(), Boilerplate.Format.DEFAULT, collectionType));
            }
            result = array;
        } else {
            // Other Type kinds, such as type variables or generic arrays, convert only as JSON.
            if (Boilerplate.Format.JSON.equals(format)) {
                result = FREObject.newObject(gson.toJson(output));
            } else {
                throw new BoilerplateTypeException("Unsupported return type " + type);
            }
        }
        return result;
    }

}
