package exception;

/**
 * A failure of the client itself, with the code that the caller's ErrorInfo gets.
 */
public class ApiException extends Exception {

    private String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
