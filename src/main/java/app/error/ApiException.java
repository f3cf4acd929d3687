package app.error;

/**
 * Unchecked failure of a data or server call, with the code that tells where it happened.
 */
public class ApiException extends RuntimeException {
    /**
     * Codes are strings such as "2001" that tell failures apart.
     */
    private final String code;

    public ApiException(String code, String message) {
        this(code, message, null);
    }

    public ApiException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
