package com.quametia.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines an endpoint method that is used to process incoming requests matching its path and method
 *
 * <p>Use this annotation on class methods that are intended to perform some wanted action based on the incoming data and return a correct status and headers and body in the response</p>
 *
 * <p>The method should always be public and have a {@link com.quametia.core.Response} as its return type, since the returned value is cast to it</p>
 *
 * <p>The method either takes no arguments or a single argument, which receives the incoming request together with the variables extracted from its path</p>
 *
 * @see ResourceManager
 * @see com.quametia.core.Request
 * @see com.quametia.core.Response
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourcePath {
    /**
     * The path of the incoming request URL, used for <b>handler mapping</b>.
     */
    String path() default "";
    /**
     * The HTTP method of the request that gets handled by the annotated method.
     */
    String method() default "GET";
}
