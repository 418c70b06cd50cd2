package com.quametia.core;

import java.util.List;
import java.util.Map;

/**
 * <p>What a <code>@</code>{@link com.quametia.annotate.ResourcePath} method with one parameter receives: the incoming request and the variables taken from its path</p>
 *
 * <p>For a mapping <code>/users/{id}</code> and a request to <code>/users/42</code>, {@link IncomingRequest#getContextVariables()} holds <code>42</code></p>
 *
 * @see com.quametia.annotate.ResourcePath
 * @see HttpRequest
 */
public class IncomingRequest {

    /**
     * The request received by the server
     */
    private HttpRequest httpRequest;
    /**
     * The values of the path variables, in the order of the path
     */
    private List<String> contextVariables;

    /**
     * Creates an empty {@link IncomingRequest}, used only to check the parameter type of handling methods
     */
    IncomingRequest() {
    }

    /**
     * @param httpRequest      the request received by the server
     * @param contextVariables the values of the path variables
     */
    IncomingRequest(HttpRequest httpRequest, List<String> contextVariables) {
        this.httpRequest = httpRequest;
        this.contextVariables = contextVariables;
    }

    /**
     * @return the HTTP method of the request, e.g. <code>GET</code>
     */
    public String getMethod() {
        return httpRequest.getMethod();
    }

    /**
     * @return the headers of the request
     */
    public Map<String, String> getHeaders() {
        return httpRequest.getHeaders();
    }

    /**
     * @return the body of the request, or <code>null</code> when it has no blank line
     */
    public String getBody() {
        return httpRequest.getBody();
    }

    /**
     * @return the cookies of the request as they were sent, e.g. <code>name=value</code>
     */
    public List<String> getCookies() {
        return httpRequest.getCookies();
    }

    /**
     * @return the cookies of the request by name
     */
    public Map<String, String> cookieMap() {
        return httpRequest.cookieMap();
    }

    /**
     * @return the values of the path variables, in the order of the path
     */
    public List<String> getContextVariables() {
        return contextVariables;
    }
}
