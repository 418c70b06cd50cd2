package com.quametia.core;

import java.util.List;
import java.util.Map;

/**
 * Represents an incoming <code>http-request</code>, holds the <code>String</code> representation and analysis of extracted parts of the request
 */

/**
 * <p>In <b>general</b> HTTP <b>request</b> message contains the <code>[HTTP VERB] [Request Path] [HTTP Version]</code> and the header values after that. Though note that a <code>Host</code> header must always be provided with HTTP/1.1.</p>
 *
 * <p>Request-body can be attached to such request also, after a blank line following the header lines in the form of <code>key: value</code> pairs.</p>
 *
 * @see ClientRequest
 * @see Wrapper
 * @see Respondent
 */

class HttpRequest {

    /**
     * <p>A <code>String</code> representation of this http-request, which holds the <i>path</i> and other data that can be extracted using the methods of this class</p>
     *
     * @see InvalidRequestException
     */
    private final String stringRepresentation;
    /**
     * Represents the line index of the first blank line in the {@link HttpRequest#stringRepresentation}.
     */
    private final int blankLineIndex;
    /**
     * Holds true if the HTTP request represented by this {@link HttpRequest} was valid, i.e. not empty
     */
    private boolean valid = true;

    /**
     * <p>Creates a new <code>HttpRequest</code> object, which has a <code>String</code> representation the same as the input <code>String request</code></p>
     *
     * @param request - the input request in for of <code>String</code>
     * @throws InvalidRequestException if an invalid HTTP message i.e. <code>Empty String</code> was passed as an argument
     */
    public HttpRequest(String request) {
        // Empty input is rejected here, so every constructed HttpRequest holds at least one
        // character.
        if (request.length() == 0) {
            valid = false;
            throw new InvalidRequestException("Failed to read data from connection!");
        }
        // The raw text is kept unchanged; every getter below re-parses it through Requests on each
        // call.
        stringRepresentation = request;
        // Computed once and reused by getBody, so the body boundary is fixed when the object is
        // created.
        blankLineIndex = Requests.getBlankLineIndex(request);
    }

    /**
     * @return a <code>String</code> representing the HTTP <i>verb</i> part of the HTTP <i>request-line</i>
     */
    public String getMethod() {
        if (valid) return Requests.getMethod(stringRepresentation);
        else return null;
    }

    /**
     * @return a <code>String</code> representing the HTTP <i>method</i> and <i>path</i> parts of the HTTP <i>request-line</i>, used as the key for handler mapping
     */
    public String getHandlingSignature() {
        // The result is the lookup key into ClientRequest.requestMappings, so its format must
        // match the mapping keys exactly.
        return Requests.getMethodAndPath(stringRepresentation);
    }

    /**
     * <p>A good source of <i>key-value pairs</i> representing things like <i>mime-types</i>, <i>content length</i> etc.</p>
     *
     * @return a map containing the header information
     * @see Requests#getHeaders(byte[])
     * @see HttpRequest#getBody()
     * @see com.quametia.annotate.ResourcePath
     * @see com.quametia.annotate.ResourceManager
     */
    public Map<String, String> getHeaders() {
        // Converted back to bytes with the platform default charset before the headers are parsed.
        return Requests.getHeaders(stringRepresentation.getBytes());
    }

    /**
     * <p>A good source of <i>data to be operated on</i>, the part of the request following the first blank line</p>
     *
     * @return the request body represented by <code>String</code>
     * @see com.quametia.annotate.ResourceManager
     * @see com.quametia.annotate.ResourcePath
     * @see HttpRequest#getHeaders()
     */
    public String getBody() {
        return Requests.getBody(stringRepresentation, this.blankLineIndex);
    }

    /**
     * <p>Returns the list of all cookies exactly as they're processed from the header block</p>
     *
     * @return {@link List} of the cookies of this request
     * @see HttpRequest#cookieMap()
     * @see com.quametia.annotate.ResourceManager
     * @see com.quametia.annotate.ResourcePath
     */
    public List<String> getCookies() {
        return Requests.getCookies(stringRepresentation);
    }

    /**
     * Returns <code>Map</code> of key-value pairs in the fetched {@link HttpRequest} <i>cookies</i>
     *
     * @return {@link Map} representation of the {@link HttpRequest#getCookies()} -lists key-value fields
     * @see HttpRequest#getCookies()
     */
    public Map<String, String> cookieMap() {
        return Requests.cookieMap(stringRepresentation);
    }

    @Override
    public String toString() {
        return stringRepresentation;
    }
}
