package com.quametia.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.atteo.classindex.IndexAnnotated;

/**
 * Marks a class whose methods are used to process incoming requests, indexed with {@link org.atteo.classindex.ClassIndex}
 *
 * <p>Use this annotation on a class from which you want the handling methods to be used for incoming requests</p>
 *
 * <p>Classes that serve as containers of endpoint methods need a public no-argument constructor, such that their @ResourcePath -annotated methods can be invoked in order to process incoming requests</p>
 *
 * <p>Endpoint methods must return a {@link com.quametia.core.Response}</p>
 *
 * <p>{@link com.quametia.annotate.ResourceManager} annotated classes must not be private and their default constructors should be public!</p>
 * <p>In case you define a new {@link com.quametia.annotate.ResourceManager} class, please make sure to recompile the client, in order for the indexing to take place!</p>
 *
 * @see ResourcePath
 * @see com.quametia.core.Request
 * @see com.quametia.core.Response
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@IndexAnnotated
public @interface ResourceManager {
}
