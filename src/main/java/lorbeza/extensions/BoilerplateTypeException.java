package lorbeza.extensions;

/**
 * This exception is thrown when a value could not be converted between the Java and the AIR side.
 */
public class BoilerplateTypeException extends Exception {
    
    /**
     * Checked exception. BoilerplateFunction catches it and logs it, and AIR receives null.
     */
    public BoilerplateTypeException(String message) {
        super(message);
    }
}
