package com.quametia.core;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Intended for creation of HTTP requests, based on the HTTP/1.1 specification
 */

/**
 * <p>Instances of this class <b>should</b> be only constructed trough {@link Request.Builder}, which requires a method and a URL to be set</p>
 *
 * @see com.quametia.core.Request.Builder
 */
public class Request {

    /**
     * Represents the HTTP method that this request should be using when asking another party to respond
     */
    private String method;
    /**
     * Represents the version that this HTTP request should belong to, used for sending data over the network
     */
    private String version = "HTTP/1.1";
    /**
     * Represents the path that is used by the state of this class, mostly {@link Request#toString()}
     */
    private String path;
    /**
     * Represents the target that this request will be sent towards to
     */
    private URI url;
    /**
     * Represents request headers, the <code>'Host'</code> header is set from the URL by {@link Request.Builder#URL(String)}
     */
    private Map<String, String> headers;
    /**
     * Represents the body of this request
     */
    private String body;
    /**
     * Whether this {@link Request} is modifiable by using {@link Request#change(String, Object)}
     */
    private boolean mutable;

    /**
     * Creates a new empty {@link Request}, not intended for direct use, rather use {@link Request#builder()}
     */
    Request() {
        method = null;
        url = null;
        path = null;
        body = null;
        // Headers start as an empty map, so header() normally takes its put branch; its null
        // branch is reached only after headers(null).
        headers = new HashMap<>();
        // Requests are immutable unless Builder.mutable(true) is called.
        mutable = false;
    }

    /**
     * Creates a <code>Request.Builder</code> -instance, that can be used to construct a <code>Request</code> -instance and set certain parameters such as <i>method</i> (GET/POST etc.) and <i>headers</i> (<i>key-value pairs</i>) and so on
     *
     * @return a new <code>Request.Builder</code>
     * @see Request.Builder
     */
    public static Request.Builder builder() {
        return new Request.Builder();
    }

    /**
     * Changes the necessary parameter of this request
     *
     * @param fieldName
     * @param value
     * @return true if the change was successful, false if <code>this is immutable</code> or other errors occurred
     * @throws IllegalArgumentException
     */
    public boolean change(String fieldName, Object value) {
        if (!mutable) {
            // An immutable request returns false before any reflection, leaving every field
            // untouched.
            return false;
        }
        Field field;
        try {
            // getDeclaredField looks only at the runtime class, so for a subclass of Request the
            // fields declared here are not found and false is returned.
            field = this.getClass().getDeclaredField(fieldName);
            Class<?> fieldClass = field.getType();
            // isInstance is false for a null value and for every primitive field type, so changing
            // mutable, or setting any field to null, throws instead of returning false.
            if (fieldClass.isInstance(value)) {
                field.setAccessible(true);
                field.set(this, value);
                field.setAccessible(false);
            }
            else {
                // Thrown out of this method, not caught below, so the caller sees an exception
                // rather than false.
                throw new IllegalArgumentException("Incompatible types!");
            }
            return true;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The <b>only</b> way to create a {@link Request}.
     * A method (GET/POST/PUT/DELETE/PATCH) and a URL must be defined for {@link Request.Builder#build()} to succeed.
     * {@link Request.Builder#header(String, String)} adds or replaces a single header, {@link Request.Builder#headers(Map)} replaces all headers.
     *
     * @see Request.Builder
     */
    public static class Builder {

        private Request rawRequest;

        Builder() {
            rawRequest = new Request();
        }

        /**
         * Should this {@link Request} be mutable or not i.e. can the state be changed later
         *
         * @param mutable whether the built request can be changed with {@link Request#change(String, Object)}
         * @return the builder, not yet necessarily finished, remember to call {@link Request.Builder#build()}
         */
        public Request.Builder mutable(boolean mutable) {
            rawRequest.mutable = mutable;
            return this;
        }

        /**
         * Defines the version for this {@link Request} for HTTP protocol, if such value is not provided then defaults to <code>"HTTP/1.1"</code>
         *
         * @param version
         */
        public Request.Builder version(String version) {
            rawRequest.version = version;
            return this;
        }

        /**
         * Receives a <code>String URL</code> notation, parsed into a {@link java.net.URI}, setting the path and the <code>Host</code> header
         *
         * @param url the address of the target
         * @throws IllegalArgumentException if the <i>URL</i> in the method call does not match the one described by {@link java.net.URI#create(String)}
         */
        public Request.Builder URL(String url) {
            URI uri = URI.create(url);
            rawRequest.url = uri;
            // The raw path, "/" when the URL has none, followed by the query when there is one.
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            rawRequest.path = uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
            // getHost() is null for a relative URI, giving a Host header with a null value;
            // calling URL again overwrites the Host header.
            header("Host", uri.getHost());
            return this;
        }

        /**
         * <p>Defines the method as <code>GET</code></p>
         */
        public Request.Builder GET() {
            rawRequest.method = "GET";
            return this;
        }

        /**
         * <p>Defines the method as <code>POST</code></p>
         *
         * @return builder with POST method, could be overwritten by for example a {@link Request.Builder#PUT()} call
         */
        public Request.Builder POST() {
            rawRequest.method = "POST";
            return this;
        }

        /**
         * <p>Defines the method as <code>PUT</code></p>
         *
         * @return builder with PUT method
         * @see com.quametia.annotate.ResourceManager
         * @see com.quametia.annotate.ResourcePath
         */
        public Request.Builder PUT() {
            rawRequest.method = "PUT";
            return this;
        }

        /**
         * <p>Defines the method as <code>DELETE</code></p>
         *
         * @return builder with DELETE
         */
        public Request.Builder DELETE() {
            rawRequest.method = "DELETE";
            return this;
        }

        /**
         * <p>Defines the method as <code>PATCH</code></p>
         *
         * @return builder with method PATCH
         */
        public Request.Builder PATCH() {
            rawRequest.method = "PATCH";
            return this;
        }

        /**
         * Adds a header for the request
         *
         * @param header header TAG
         * @param value  header VALUE
         * @see Request.Builder#headers(Map)
         */
        public Request.Builder header(String header, String value) {
            if (rawRequest.headers != null) {
                rawRequest.headers.put(header, value);
            }
            else {
                // Anonymous HashMap subclass created only when headers(null) was called before
                // this.
                rawRequest.headers = new HashMap<String, String>() {{
                    put(header, value);
                }};
            }
            return this;
        }

        /**
         * Overrides all previous header definitions
         *
         * @param headers <code>Map</code> allowing usage of the <code>put</code> method
         * @see Request.Builder#header(String, String)
         * @see Request.Builder#URL(String)
         */
        public Request.Builder headers(Map<String, String> headers) {
            // The caller's map is kept by reference, so later header() and build() calls modify
            // it; build() needs it to be non-null and to accept put.
            rawRequest.headers = headers;
            return this;
        }

        /**
         * Sets the body of the request
         *
         * @see Request.Builder#PUT()
         * @see Request.Builder#POST()
         * @see Request.Builder#GET()
         */
        public Request.Builder body(String body) {
            rawRequest.body = body;
            return this;
        }

        /**
         * Builds the Request, adding a <code>Connection: Close</code> header unless a <code>Connection</code> header is already defined
         *
         * @return the final request to be sent to the server defined in the URL by {@link Request.Builder#URL(String)}
         * @throws IllegalStateException if the method or the URL is missing
         * @see Request
         */
        public Request build() {
            // Checked before the headers are touched, so an incomplete builder changes nothing.
            if (rawRequest.method == null || rawRequest.url == null) {
                throw new IllegalStateException("Missing method or URL!");
            }
            // put returns the previous value, which is written back to keep a user-defined
            // Connection header, e.g. "keep-alive" stays "keep-alive"; the key is case-sensitive,
            // so "connection" is not detected.
            String connectionHeader = rawRequest.headers.put("Connection", "Close");
            if (connectionHeader != null) {
                rawRequest.headers.put("Connection", connectionHeader);
            }
            return rawRequest;
        }
    }

    /**
     * <p>Returns the <b>absolute url</b> instead of only HTTP <code>Path</code></p>
     *
     * @return the target of the URL in <code>String</code> form
     * @see Request#toString()
     */
    public String getUrl() {
        return url.toString();
    }

    /**
     * @return the value of the <code>Host</code> header or <code>null</code>
     */
    String getAddress() {
        return headers.get("Host");
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Lines are terminated with CRLF; a null method or path is printed as the text null.
        result.append(method).append(' ').append(path).append(' ').append(version).append("\r\n");
        if (headers != null) {
            headers.forEach((key, value) -> result.append(key).append(": ").append(value).append("\r\n"));
        }
        // The blank line is always written, even when there is no body.
        result.append("\r\n"); /* blank line separating the headers from the body */
        if (body != null) {
            result.append(body);
        }
        return result.toString();
    }
}
