package com.quametia.core;

/**
 * Represents an invalid return type i.e. not a {@link Response} -instance from a server-side handler or endpoint
 */

/**
 * <p>Intended for the case, where an endpoint method does not return a <code>Response</code> value</p>
 *
 * @see ClientRequest
 * @see Respondent
 * @see com.quametia.annotate.ResourceManager
 * @see com.quametia.annotate.ResourcePath
 */
public class NotResponseException extends RuntimeException {

    /**
     * Constructs a new NotResponseException with the specified detail message. The cause is not initialized,
     * and may subsequently be initialized by a call to {@link Throwable#initCause}.
     *
     * @param msg - the detail message. The detail message is saved for later retrieval by the {@link Throwable#getMessage()}
     *            -method.
     */
    public NotResponseException(String msg) {
        // Extends RuntimeException, so it can be thrown without a throws clause and propagates
        // unless a caller catches it explicitly.
        super(msg);
    }
}
