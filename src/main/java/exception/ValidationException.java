package exception;

/**
 * A result that can't be checked, such as one without a mac.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

}
