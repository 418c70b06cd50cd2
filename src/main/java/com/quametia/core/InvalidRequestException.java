package com.quametia.core;

/**
 * Represents an invalid <i>request</i>, as per any of the usually defined constraints on the user/client side
 */

/**
 * <p>Should only be thrown during client side errors, when constructing the actual request or the options are semantically invalid</p>
 *
 * @see com.quametia.core.ClientRequest
 * @see com.quametia.core.Requests
 */
public class InvalidRequestException extends RuntimeException {

    /**
     * Constructs a new InvalidRequestException with the specified detail message. The cause is not initialized,
     * and may subsequently be initialized by a call to {@link Throwable#initCause}.
     *
     * @param msg - the detail message. The detail message is saved for later retrieval by the {@link Throwable#getMessage()}
     *            -method.
     */
    public InvalidRequestException(String msg) {
        // Unchecked, so the HttpRequest constructor needs no throws clause, and
        // ClientRequest.call(), which catches only reflection exceptions, lets it through.
        super(msg);
    }
}
