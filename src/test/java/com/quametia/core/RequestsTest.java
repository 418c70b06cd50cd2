package com.quametia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestsTest {

    @Test
    void parsesRequestWithCrlfLines() {
        HttpRequest request = new HttpRequest("POST /users/42 HTTP/1.1\r\nHost: localhost\r\n"
                + "Cookie: a=1; b=x=y\r\nContent-Type: text/plain\r\n\r\nline one\r\nline two");

        assertEquals("POST", request.getMethod());
        assertEquals("POST/users/42", request.getHandlingSignature());
        assertEquals(Map.of("Host", "localhost", "Cookie", "a=1; b=x=y", "Content-Type", "text/plain"),
                request.getHeaders());
        assertEquals("line one\r\nline two", request.getBody());
        assertEquals(List.of("a=1", "b=x=y"), request.getCookies());
        assertEquals(Map.of("a", "1", "b", "x=y"), request.cookieMap());
    }

    @Test
    void parsesRequestAsRequestWritesIt() {
        Request sent = Request.builder().POST().URL("http://localhost:8080/echo").body("hi").build();
        HttpRequest request = new HttpRequest(sent.toString());

        assertEquals("POST/echo", request.getHandlingSignature());
        assertEquals(Map.of("Host", "localhost", "Connection", "Close"), request.getHeaders());
        assertEquals("hi", request.getBody());
        assertEquals(List.of(), request.getCookies());
    }

    @Test
    void messageWithoutBlankLineHasHeadersToTheEndAndNoBody() {
        HttpRequest request = new HttpRequest("GET /hello HTTP/1.1\nHost: localhost\n");

        assertEquals(-1, Requests.getBlankLineIndex(request.toString()));
        assertEquals(Map.of("Host", "localhost"), request.getHeaders());
        assertNull(request.getBody());
        assertEquals("", new HttpRequest("GET / HTTP/1.1\r\n\r\n").getBody());
    }

    @Test
    void pathLengthCountsLevelsOfKeyAndRequestAlike() {
        assertEquals(2, Requests.pathLength("GET/users/(\\w+)"));
        assertEquals(2, Requests.pathLength(new HttpRequest("GET /users/42 HTTP/1.1\r\n\r\n").getHandlingSignature()));
        assertEquals(1, Requests.pathLength("GET/users"));
    }

    @Test
    void parsesResponseMessage() {
        Response response = new Response("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n\r\nnone here");

        assertEquals("HTTP/1.1", response.getVersion());
        assertEquals(Map.of("Content-Type", "text/plain"), response.getHeaders());
        assertEquals("none here", response.getBody());
        assertEquals("HTTP/1.1 404 Not Found\nContent-Type: text/plain\n\nnone here", response.toString());
    }
}
