/*
 * Stand-in for the platform's exception module: the unchecked exception its stores throw.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message, Throwable cause) {
        super(message, cause);
    }
}
