package com.quametia.core;

import com.quametia.handle.HttpStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Represents an HTTP/1.1 compatible Response message, this is what you want to return from an endpoint defined with <code>@</code>{@link com.quametia.annotate.ResourcePath}. The receiver of the response needs to know how to actually handle the data it gets</p>
 *
 * <p>No <code>Content-Length</code> header is added automatically, define it yourself if the receiver needs it</p>
 *
 * <p>Use {@link com.quametia.handle.MediaType} in order to define the correct Media Type</p>
 *
 * @see com.quametia.annotate.ResourcePath
 * @see com.quametia.annotate.ResourceManager
 * @see com.quametia.handle.HttpStatus
 * @see com.quametia.handle.MediaType
 */

public class Response {

    /**
     * The version of the HTTP specification to be followed by the sender of this {@link Response}
     */
    private String version = "HTTP/1.1";
    /**
     * <p>A <i>valid</i> status-code, represented via {@link com.quametia.handle.HttpStatus}</p>
     */
    private HttpStatus status = null;
    /**
     * <p>The status line of a parsed message, used when no {@link Response#status} is set; no validation on the data is done</p>
     */
    private String stringStatus;

    /**
     * <p>Header key-value pairs</p>
     *
     * @see com.quametia.core.HttpRequest#getHeaders()
     */
    private Map<String, String> headers;
    /**
     * <p>The body of the response as text</p>
     */
    private String body;

    /**
     * <p>Default constructor initializes all the fields with <code> null</code> values</p>
     */
    private Response() {
        // version keeps its "HTTP/1.1" initializer and status stays null, so toString uses
        // stringStatus unless status() is called.
        stringStatus = null;
        headers = null;
        body = null;
    }

    /**
     * <p>Parses a full response message and creates this to present information of that message, such as the version, status, headers and body</p>
     *
     * @param message the source message to parse necessary information from
     */
    Response(String message) {
        this.version = Requests.getVersion(message);
        // status stays null for parsed responses, so toString writes this parsed line in place of
        // version and status.
        stringStatus = Requests.getStatus(message);
        headers = Requests.getHeaders(message);
        body = Requests.getBody(message);
    }

    /**
     * <p>Creates a <code>Response.Builder</code> -instance, that can be used to construct a <code>Response</code> -instance and set necessary parameters such as <i>headers</i> and <i>body</i></p>
     *
     * @return a new <code>Response.Builder</code>
     * @see Response.Builder
     * @see Request
     */
    public static Response.Builder builder() {
        return new Response.Builder();
    }

    /**
     * <p>Returns the response <i>body</i> as String representation</p>
     *
     * @return body of the response or <code>null</code>
     * @see Response#getHeaders()
     */
    public String getBody() {
        return body;
    }

    /**
     * <p>Returns the response <i>status</i> as HttpStatus enum representation</p>
     *
     * @return status-code of the response or <code>null</code>
     * @see Response#getHeaders()
     * @see Response#getBody()
     * @see Response#getVersion()
     */
    public HttpStatus getStatus() {
        return status;
    }

    /**
     * <p>Returns the response <i>headers</i> or <code>null</code> if there are no such headers</p>
     *
     * @return response headers as <code>Map</code> or <code>null</code>
     * @see Response#getBody()
     * @see Response#getStatus()
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * <p>Returns the version of how Response was constructed, defaults to <code>HTTP/1.1</code></p>
     *
     * @return version of the response
     * @see Response#getBody()
     * @see Response#getHeaders()
     * @see Response#getStatus()
     */
    public String getVersion() {
        return version;
    }

    /**
     * Creates a <code>Response</code> representing the http message the server is going to send with response to the client
     *
     * @see Response#builder()
     * @see Request
     */
    public static class Builder {

        /**
         * The Response object under construction
         */
        private Response rawResponse;

        /**
         * <p>Default constructor initializes the {@link Response.Builder#rawResponse} with {@link Response#Response()} call</p>
         */
        Builder() {
            rawResponse = new Response();
        }

        /**
         * <p>Allows to define the version of transmission protocol HTTP used for communication over the network</p>
         * <p>Defaults to HTTP/1.1 if not overridden</p>
         *
         * @param version version of the response
         * @return builder-object containing <i>version</i> variable
         * @see Response#builder()
         * @see com.quametia.handle.HttpStatus
         * @see com.quametia.handle.MediaType
         */
        public Response.Builder version(String version) {
            rawResponse.version = version;
            return this;
        }

        /**
         * <p>Defines the status returned </p>
         * <p>Should typically be one of the status codes from 1xx to <i>error</i> 5xx</p>
         *
         * @param status final status of the response
         * @return builder-object containing <i>status</i> variable
         * @see com.quametia.handle.HttpStatus
         */
        public Response.Builder status(HttpStatus status) {
            rawResponse.status = status;
            return this;
        }

        /**
         * <p>Replaces the <code>header-block</code> of the response with the given map</p>
         * <p>Sets the <code>Connection: Closed</code> header in the given map, overriding any previous value</p>
         *
         * @param headers headers to be sent in the response, the map must allow <code>put</code>
         * @return builder-object containing <i>headers</i> variable
         * @see Response.Builder#header(String, String)
         */
        public Response.Builder headers(Map<String, String> headers) {
            rawResponse.headers = headers;
            // Written into the caller's map, overwriting any Connection value; an unmodifiable map
            // throws UnsupportedOperationException and null throws NullPointerException.
            rawResponse.headers.put("Connection", "Closed");
            return this;
        }

        /**
         * <p>Adds a header to the <code>header-block</code> of the response</p>
         * <p>If no headers were defined yet, a <code>Connection: Closed</code> header is added first</p>
         *
         * @param name  name of the response header
         * @param value value of the response header
         * @return builder-object containing <i>headers</i> variable
         * @see Response.Builder#headers(Map)
         */
        public Response.Builder header(String name, String value) {
            if (rawResponse.headers == null) {
                // The Connection header is added only when no header map exists yet; after
                // headers(map), new entries go into the caller's map.
                rawResponse.headers = new HashMap<String, String>() {{
                    put("Connection", "Closed");
                }};
            }
            rawResponse.headers.put(name, value);
            return this;
        }

        /**
         * <p>Sets the response body with the provided String</p>
         * <p>User should format the string to a <code>plain text/html /JSON etc.</code> -message</p>
         *
         * @param body body String for response that is sent
         * @return builder-object containing <i>body</i> variable
         * @see Response.Builder#header(String, String)
         * @see com.quametia.handle.HttpStatus
         * @see com.quametia.handle.MediaType
         */
        public Response.Builder body(String body) {
            rawResponse.body = body;
            return this;
        }

        /**
         * <p>Returns the built {@link Response}</p>
         *
         * @return the {@link Response} object of this builder
         * @see Response.Builder#header(String, String)
         * @see com.quametia.handle.HttpStatus
         * @see com.quametia.handle.MediaType
         */
        public Response build() {
            // Returns the same object on every call, so builder calls made after build() change
            // responses already returned.
            return rawResponse;
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (status == null) {
            // A builder response without status writes stringStatus here, which is null, so the
            // first line becomes the text null.
            result.append(stringStatus);
        }
        else {
            result.append(version).append(' ');
            result.append(status.toString());
        }
        // The status line and each header line end with '\n', and a blank line always ends the
        // header block, so "S" alone becomes "S\n\n", "S" with body "hi" becomes "S\n\nhi", and with
        // one header it is "S\nConnection: Closed\n\nhi".
        result.append('\n');
        if (headers != null) {
            headers.forEach((key, value) -> result.append(key).append(": ").append(value).append('\n'));
        }
        result.append('\n');
        if (body != null) {
            result.append(body);
        }
        return result.toString();
    }
}
