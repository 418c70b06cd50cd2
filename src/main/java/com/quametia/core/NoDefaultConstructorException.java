package com.quametia.core;

/**
 * Represents a missing default-constructor from class that is suppose to have been <i>indexed</i>
 */

/**
 * <p>Intended for the case, where a {@link com.quametia.annotate.ResourceManager}-annotated, indexed class does <b>not</b> have default constructor available for instantiating it.</p>
 *
 * @see ClientRequest
 * @see com.quametia.annotate.ResourceManager
 * @see org.atteo.classindex.IndexAnnotated
 */
public class NoDefaultConstructorException extends RuntimeException {

    /**
     * Constructs a new NoDefaultConstructorException with the specified detail message. The cause is not initialized,
     * and may subsequently be initialized by a call to {@link Throwable#initCause}.
     *
     * @param msg - the detail message. The detail message is saved for later retrieval by the {@link Throwable#getMessage()}
     *            -method.
     */
    public NoDefaultConstructorException(String msg) {
        // Extends RuntimeException, so it can be thrown without a throws clause and propagates as
        // an uncaught failure unless a caller catches it explicitly.
        super(msg);
    }
}
