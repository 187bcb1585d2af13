/*
 * Checked exception that carries an ErrorType beside its message, so callers can tell a wrong
 * length from a malformed value.
 */
package kr.co.quavilor.mcardsdk.exception;

public class McardException extends Exception {

    public enum ErrorType{
        invalidLength, invalidDataFormat
    }
    private ErrorType errorType;

    public McardException(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType(){
        return errorType;
    }
}
