package com.quametia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quametia.handle.HttpStatus;
import com.quametia.handle.MediaType;

import org.junit.jupiter.api.Test;

class BuildersTest {

    @Test
    void responseWritesStatusHeadersAndBody() {
        Response response = Response.builder()
                                    .status(HttpStatus.NOT_FOUND)
                                    .header("Content-Type", MediaType.APPLICATION_JSON)
                                    .body("{}")
                                    .build();

        String text = response.toString();
        assertTrue(text.startsWith("HTTP/1.1 404 Not Found\n"), text);
        assertTrue(text.contains("\nConnection: Closed\n"), text);
        assertTrue(text.contains("\nContent-Type: application/json\n"), text);
        assertTrue(text.endsWith("\n\n{}"), text);
        assertEquals("HTTP/1.1 500 Internal Server Error\n\n",
                Response.builder().status(HttpStatus.INTERNAL_SERVER_ERROR).build().toString());
        // The blank line ends the header block also when there is no body
        assertTrue(Response.builder().status(HttpStatus.OK).header("X", "y").build().toString().endsWith("\nX: y\n\n"));
    }

    @Test
    void requestWritesHostAndConnectionClose() {
        Request request = Request.builder().GET().URL("http://localhost:8080/users/42").build();

        String text = request.toString();
        assertTrue(text.startsWith("GET /users/42 HTTP/1.1\r\n"), text);
        assertTrue(text.contains("\r\nHost: localhost\r\n"), text);
        assertTrue(text.contains("\r\nConnection: Close\r\n"), text);
        assertTrue(text.endsWith("\r\n\r\n"), text);
        assertEquals("localhost", request.getAddress());

        assertTrue(Request.builder().GET().URL("http://localhost/users?id=42").build().toString().startsWith("GET /users?id=42 HTTP/1.1\r\n"));
        assertTrue(Request.builder().GET().URL("http://localhost").build().toString().startsWith("GET / HTTP/1.1\r\n"));
    }

    @Test
    void requestKeepsConnectionHeaderThatWasSet() {
        Request request = Request.builder().GET().URL("http://localhost/").header("Connection", "keep-alive").build();

        assertTrue(request.toString().contains("\r\nConnection: keep-alive\r\n"));
    }

    @Test
    void requestBuildNeedsMethodAndUrl() {
        assertThrows(IllegalStateException.class, () -> Request.builder().URL("http://localhost/").build());
        assertThrows(IllegalStateException.class, () -> Request.builder().POST().build());
    }

    @Test
    void changeOnlyOnMutableRequest() {
        Request fixed = Request.builder().GET().URL("http://localhost/a").build();
        assertFalse(fixed.change("path", "/b"));
        assertTrue(fixed.toString().startsWith("GET /a "));

        Request mutable = Request.builder().mutable(true).GET().URL("http://localhost/a").build();
        assertTrue(mutable.change("path", "/b"));
        assertTrue(mutable.toString().startsWith("GET /b "));
        assertThrows(IllegalArgumentException.class, () -> mutable.change("path", 7));
    }
}
