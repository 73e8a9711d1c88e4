/*
 * Checked exception thrown when a value cannot be converted between FRE objects and Java types.
 */
package shaded.chartboost.extensions;

public class BoilerplateTypeException extends Exception {
    public BoilerplateTypeException(String message) {
        super(message);
    }
}
